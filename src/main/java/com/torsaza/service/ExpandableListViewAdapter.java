/*
 * Shows sections as groups and their pages as children, and marks the page whose id is found in
 * page_id with the league color and white text. A group header shows an up or down arrow for its
 * expanded state only when the section has more than one page. A section with a single page has
 * its header marked instead, since that header stands for the page. Child ids are page ids parsed
 * as longs and group ids are positions. isTablet is never assigned elsewhere in this class, so the
 * phone layouts and heights are always used.
 */
package com.torsaza.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.Page;
import com.torsaza.Model.Section;

import java.util.ArrayList;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	private Context context;
	private int league_color;
	private ArrayList<Section> mSections;
	private String page_id;
	
	private boolean isTablet = false;
	
	public ExpandableListViewAdapter(Context context, String page_id, ArrayList<Section> sections, int league_color) {
		this.context = context;
		this.page_id = page_id;
		this.mSections = sections;
		this.league_color = league_color;
	}

	@Override
	public Page getChild(int groupPosition, int childPosititon) {
		return this.mSections.get(groupPosition).getPage(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Long.valueOf parses the page's id string, so a non-numeric id throws
		// NumberFormatException.
		return Long.valueOf(this.mSections.get(groupPosition).getPage(childPosition).getId());
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		String childText = getChild(groupPosition, childPosition).getTitle();

		// child rows are always inflated fresh
		LayoutInflater infalInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(!isTablet){
			convertView = infalInflater.inflate(R.layout.list_group_child, null);
			// The heights 160 and 100 are passed to LayoutParams as raw pixels, not dp.
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 160));
		}else{
			convertView = infalInflater.inflate(R.layout.list_group_child_t, null);
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
		}

		
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.border);
		TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);

		txtListChild.setText(childText);
		
		// Matching tests for a substring, not equality. With page_id "14", pages with ids "1", "4"
		// and "14" are all marked.
		if(!page_id.equals("") && page_id.contains(getChild(groupPosition, childPosition).getId())){
			convertView.setBackgroundColor(league_color);
			txtListChild.setTextColor(Color.WHITE);
			// The separator is hidden on a marked row so the colored background runs unbroken.
			lblListHeader.setVisibility(View.GONE);
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			txtListChild.setTextColor(context.getResources().getColor(R.color.darkgray));
			lblListHeader.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.mSections.get(groupPosition).getPages().size();
	}

	@Override
	public Section getGroup(int groupPosition) {
		return this.mSections.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.mSections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = getGroup(groupPosition).getName();
		
		// Group views are reused, unlike children, so the colors and visibility below are reset on
		// every call for both branches.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(!isTablet){
				convertView = infalInflater.inflate(R.layout.list_group_header, null);
				convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 180));
			}else{
				convertView = infalInflater.inflate(R.layout.list_group_header_t, null);
				convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 110));
			}
			
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		TextView header_bottom_line = (TextView) convertView.findViewById(R.id.border);

		lblListHeader.setText(headerTitle);
		ImageView background_image = (ImageView) convertView.findViewById(R.id.arrow_image);
		
		// INVISIBLE rather than GONE keeps the arrow's space, so titles line up whether or not a
		// section expands.
		if(getGroup(groupPosition).getPages().size() <= 1){
			background_image.setVisibility(View.INVISIBLE);
		}else if(isExpanded){
			background_image.setVisibility(View.VISIBLE);
			background_image.setImageResource(R.drawable.uk_arrow_up);
		}else{
			background_image.setVisibility(View.VISIBLE);
			background_image.setImageResource(R.drawable.uk_arrow_down);
		}
		
		// A single-page section is marked on its header, using the same substring test as child
		// rows.
		if(!page_id.equals("") && getGroup(groupPosition).getPages().size() == 1){
			Page page = getGroup(groupPosition).getPage(0);
			if(page_id.contains(page.getId())){
				convertView.setBackgroundColor(league_color);
				lblListHeader.setTextColor(Color.WHITE);
				header_bottom_line.setVisibility(View.GONE);
			}else{
				convertView.setBackgroundColor(Color.WHITE);
				lblListHeader.setTextColor(context.getResources().getColor(R.color.darkgray));
				header_bottom_line.setVisibility(View.VISIBLE);
			}
		}else{
			convertView.setBackgroundColor(Color.WHITE);
			lblListHeader.setTextColor(context.getResources().getColor(R.color.darkgray));
			header_bottom_line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Group ids are positions, so they stay stable only while the section list keeps its
		// order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
