/*
 * Builds a four-row settings menu for the current league, where each row holds a title, a subtitle
 * and the Intent that a tap launches. onCreate sets up the header, the fonts and a static
 * ten-colour palette, then queries the league's rounds to decide where the last row leads, and
 * hands the rows to the nested adapter. The adapter draws each row with a letter tile. It reads
 * the palette, the bold font and, through the static activity reference, the regular font, so
 * onCreate must set all of these before the list binds. onItemClick looks up the tapped row by
 * position and starts its stored Intent.
 */
package com.alrilio.android.leaguegenius.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.provider.GeniusModel;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RoundSettingsActivity} lists the round settings of the league and
 * opens the screen that edits the selected one.
 */
public class RoundSettingsActivity extends GeniusActivity implements AdapterView.OnItemClickListener
{
	private static final String SERVICE_CLIENT_TAG = "dashboard";
	
	private RoundSettingsAdapter mAdapter;
	private TextView menuImage;
	private TextView title;
	public static Typeface proximaNovaFontBold;
	/**
	 * Palette of ten tile colours, rebuilt in each onCreate; the adapter indexes it with
	 * currentColor, which must stay within 0 to 9.
	 */
	public static int[] colors;
	/**
	 * Static, so the colour cycle carries on across new rows and across later instances of this
	 * screen instead of restarting at zero.
	 */
	private static int currentColor = 0;
	private Typeface proximaNovaFont;
	private static RoundSettingsActivity roundSettingsActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		setContentView(R.layout.page_list);		

		Fabric.with(this, new Crashlytics());
		
		// setting extra fields for crash tracking
		try
		{
			// Any exception from setting these keys is caught and ignored, so onCreate carries on.
			Crashlytics.setLong("league_id", mLeagueId);
			Crashlytics.setString("league_name", mLeagueName);
		}
		catch(Exception e)
		{
			
		}
		
		getSupportActionBar().hide();
		
		menuImage = (TextView) findViewById(R.id.menu_img);
		Typeface cf = Typeface.createFromAsset(getAssets(),"fonts/fontawesome.ttf");
		menuImage.setTypeface(cf);
		menuImage.setText(getString(R.string.hamburger_icon));
		menuImage.setTextSize(30);
		menuImage.setTextColor(Color.BLACK);
		
		// The static adapter reaches this activity's font through this reference.
		roundSettingsActivity = this;
		
		proximaNovaFont = Typeface.createFromAsset(getAssets(),"fonts/proxima_nova_regular.otf");
		// Static because the static adapter reads it directly when it builds tiles.
		proximaNovaFontBold = Typeface.createFromAsset(getAssets(),"fonts/proxima_nova_bold.otf");
		
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(proximaNovaFont);
		title.setText(R.string.round_settings_title);
		
		colors = new int [10];
		colors[0] = Color.rgb(54,195,177);
		colors[1] = Color.rgb(234,200,0);
		colors[2] = Color.rgb(14,182,221);
		colors[3] = Color.rgb(173,131,255);
		colors[4] = Color.rgb(255,123,145);
		colors[5] = Color.rgb(255,149,128);
		colors[6] = Color.rgb(7,221,128);
		colors[7] = Color.rgb(154,229,124);
		colors[8] = Color.rgb(41,215,255);
		colors[9] = Color.rgb(255,178,85);
		
		menuImage.setOnClickListener(new View.OnClickListener() {
  		  @Override
  		  public void onClick(View view) {
  		    Intent navigateToDashboard = new Intent(getApplicationContext(), DashboardActivity.class);
  		    // CLEAR_TOP finishes any activities above an existing dashboard in the task, so
  		    // returning to it does not stack a second copy.
  		    navigateToDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		  	navigateToDashboard.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
  		    startGeniusActivity(navigateToDashboard);
  		  }
		});
		
		// The order of the adds is the list position that onItemClick later resolves, so rows
		// appear and respond in this order.
		List<RoundSettingsItem> items = new ArrayList<RoundSettingsActivity.RoundSettingsItem>();
		
		// real time mode
		RoundSettingsItem item = new RoundSettingsItem();
		item.titleResId = R.string.round_settings_real_time_mode_title;
		item.subtitleResId = R.string.round_settings_real_time_mode_subtitle;		
		
		item.targetIntent = new Intent(this, EditRoundSettingsActivity.class);
		// EditRoundSettingsActivity learns which setting to edit only from this extra; the three
		// edit rows differ just in its value and their texts.
		item.targetIntent.putExtra("round_settings_name", "real_time_mode");
		
		items.add(item);		

		// tournaments in progress
		RoundSettingsItem item2 = new RoundSettingsItem();
		item2.titleResId = R.string.round_settings_tournaments_in_progress_title;
		item2.subtitleResId = R.string.round_settings_tournaments_in_progress_subtitle;		
		
		item2.targetIntent = new Intent(this, EditRoundSettingsActivity.class);
		item2.targetIntent.putExtra("round_settings_name", "tournaments_in_progress");		
		items.add(item2);
		
		// teesheet released
		RoundSettingsItem item3 = new RoundSettingsItem();
		item3.titleResId = R.string.round_settings_teesheet_released_title;
		item3.subtitleResId = R.string.round_settings_teesheet_released_subtitle;		
		
		item3.targetIntent = new Intent(this, EditRoundSettingsActivity.class);
		item3.targetIntent.putExtra("round_settings_name", "teesheet_released");
		items.add(item3);
		
		// launch shows
		
		RoundSettingsItem item4 = new RoundSettingsItem();
		item4.titleResId = R.string.round_launch_shows;
		item4.subtitleResId = R.string.round_launch_shows_subtitle;

		//check how many rounds the league has
		String sel = "round_league_id=" + mLeagueId;
		// The number of rows this query returns decides the target of the launch-shows row.
		Cursor cr = getContentResolver().query(GeniusModel.Round.CONTENT_URI,
				RoundListActivity.RoundQuery.PROJECTION, sel, null, null);

		//unless the league has exactly one round, direct into the round list
		if(!(cr.getCount() == 1))
		{
			// This branch covers zero rounds as well as two or more, and it tells the round list
			// to forward on to teesheets and launch shows.
			item4.targetIntent = new Intent(this, RoundListActivity.class);
			// set the league ID
			item4.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
			//round mode will be teesheets
			item4.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", "teesheets");
			item4.targetIntent.putExtra("show_arrow", "true");
			item4.targetIntent.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
			item4.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.forward_to_teesheet", true);
			item4.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.forward_to_launch_shows", true);
			item4.targetIntent.putExtra("click_source", "launch_shows");
			// setFlags replaces any earlier flags before NEW_TASK is added; together they clear
			// the current task before the round list starts, so back does not return here.
			item4.targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			item4.targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else //else, go directly to the launch shows of the league's only round
		{
			item4.targetIntent = new Intent(this, LaunchShowsActivity.class);
			// set the league ID
			item4.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);

			// If moveToFirst fails, the Intent carries only the league id.
			if (cr.moveToFirst()) {
				// The long in column 1 is sent as the round id in string form, for example 42
				// becomes "42", and column 2 is sent as the title.
				long r_id = cr.getLong(1);
				String title = cr.getString(2);
				item4.targetIntent.putExtra("round_id",
						String.valueOf(r_id));
				item4.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.title", title);				
			}			
		}
		// Closed only after both branches have finished reading.
		cr.close();
		
		items.add(item4);
		
		mAdapter = new RoundSettingsAdapter(this, items);

	    final ListView listView = (ListView) findViewById(android.R.id.list);
	    listView.setAdapter(mAdapter);
	    listView.setOnItemClickListener(this);	    
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home item finishes this screen; every other item goes to the base class.
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	            finish();
	        	return true;
	    }

	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Positions index the items list in the order onCreate added them, and getItemId returns
		// the same position.
		RoundSettingsItem item = (RoundSettingsItem) mAdapter.getItem(position);
		startGeniusActivity(item.targetIntent);		
	}
	
	

	/**
	 * One row: string resource ids for its two texts and the prebuilt Intent that a tap fires.
	 */
	public static class RoundSettingsItem {
		int titleResId;
		int subtitleResId;
		Intent targetIntent;
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not wipe the reference a newer instance set.
		if (roundSettingsActivity == this)
			roundSettingsActivity = null;
		super.onDestroy();
	}

	@Override
	protected String getServiceClientTag() {
		return SERVICE_CLIENT_TAG;
	}	
	
	public static class RoundSettingsAdapter extends BaseAdapter 
	{
	    private LayoutInflater mInflater;
	    
	    private List<RoundSettingsItem> mItems;

	    public RoundSettingsAdapter(Context context, List<RoundSettingsItem> items) 
	    {
	        mInflater = LayoutInflater.from(context);
	        
	        mItems = items;
	        // A null list becomes an empty one, so getCount returns 0 instead of failing.
	        if(mItems == null)
	        {
	        	mItems = new ArrayList<RoundSettingsItem>();
	        }
	    }

	    @Override
	    public int getCount() {
	        return mItems.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        final ViewHolder holder;
	        // Recorded before convertView is replaced, so the inflate step below runs only for
	        // brand-new rows; recycled views reuse the holder kept in their tag.
	        boolean firstCreation = (convertView == null);
	    	if(convertView == null)
	        {
	            holder = new ViewHolder();            
	        }
	        else
	        {
	        	holder = (ViewHolder) convertView.getTag();
	        }	        	        

	        if(firstCreation)
	        {
	            convertView = mInflater.inflate(R.layout.item_round_settings, null, false);	            

	            holder.title = (TextView) convertView.findViewById(R.id.dashboard_item_title);	            	            

	            holder.subtitle = (TextView) convertView.findViewById(R.id.dashboard_item_subtitle);
	            
	            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);

	            convertView.setTag(holder);
	        }	        
	        
	        RoundSettingsItem item = mItems.get(position);

	        holder.title.setText(item.titleResId);
	        holder.subtitle.setText(item.subtitleResId);	  
	        
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			
			// Takes the first character of the bound title for the tile, so each title resource
			// must be non-empty; the builder upper-cases it.
			String rectText = holder.title.getText().toString().substring(0, 1);
			
			// A color is picked only for a row view with no drawable yet. So the color cycle
			// advances once per newly inflated row, not once per bind.
			if(holder.logo.getDrawable() == null)
			{
				// Example: with currentColor at 9, this row gets colors[9] and the counter wraps
				// to 0 for the next new row; a recycled row keeps the tileColor its holder already
				// has.
				holder.tileColor = colors[currentColor];
				
				// Fonts are set in this branch as well, so they are applied once per new row view.
				holder.title.setTypeface(roundSettingsActivity.proximaNovaFont);
				holder.subtitle.setTypeface(roundSettingsActivity.proximaNovaFont);
					
				currentColor++;
				if(currentColor == 10)
					currentColor = 0;				
			}					
			
			// A fresh drawable is built on every bind, so a recycled row shows its current title's
			// letter in the colour it got when first drawn.
			TextDrawable drawable = TextDrawable.builder()
					.beginConfig()
					.textColor(holder.tileColor)
					.useFont(proximaNovaFontBold)
					.fontSize(150)
					.toUpperCase()
					.endConfig()
					.buildRect(rectText, 0);
			
			holder.logo.setImageDrawable(drawable);
			
			// briefly highlight the touched row, then restore its border background
			holder.layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						holder.layout.setBackgroundColor(Color.rgb(213, 213, 213));
						Thread postTouch = new Thread(new Runnable() {							
							@Override
							public void run() {
								holder.layout.post(new Runnable() {
									@Override
									public void run() {
										holder.layout.setBackground(holder.layout.getResources().getDrawable(R.drawable.listview_item_border));
									}
								});								
							}
						});
						// The Thread is only used as a Runnable and never started; postDelayed
						// runs its run() on the UI thread after 200 ms, and that run() posts the
						// border restore once more.
						holder.layout.postDelayed(postTouch, 200);						
					}						
					// Returning false leaves the touch unconsumed, so it goes on to normal
					// handling and the list's item click can still fire.
					return false;
				}
			});
			
	        return convertView;
	    }

	    /**
	     * Cached row views plus the tile colour chosen at first draw, stored in the row view's
	     * tag.
	     */
	    public static class ViewHolder {
	    	TextView title;
	    	
	    	RelativeLayout layout;	    			    	
	    	
	    	TextView subtitle;
	    	
	    	ImageView logo;
	    	
	    	int tileColor;
	    }
	}

}
