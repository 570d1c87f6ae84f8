/*
 * Shows a live leaderboard for one golf round. onCreate wires the two mode selectors, starts a
 * CursorLoader on the round's leaderboard URI, and asks GeniusService to fetch the round detail.
 * onServiceResult swaps the refresh button and a progress view by task status. onLoadFinished
 * turns each row's comma-packed per-hole scores, strokes and pars into gross and net totals. It
 * ranks them by gross and then by net, and hands the list to LeaderboardAdapter, which re-sorts
 * and renders it whenever the selectors change the sort or score kind.
 */
package com.alrilio.android.leaguegenius.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.view.ModeSelector;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeaderboardActivity extends GeniusActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,
		ModeSelector.OnModeSelectedListener {
	private static final String SERVICE_CLIENT_TAG = "leaderboard";

	/**
	 * Treated as finished in getView alongside the hole count derived from the pars, so a player
	 * at 18 holes shows "F" even if the derived count differs.
	 */
	private static final int FINAL_HOLE = 18;

	public static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";

	/**
	 * Stays 0 when the launching intent has no EXTRA_ROUND_ID; it then feeds both the loader URI
	 * and the service fetch.
	 */
	private long mRoundId;

	private LeaderboardAdapter mAdapter;

	private ModeSelector mSortSelector;
	private ModeSelector mScoreSelector;

	private TextView mScoreLabel;
	
	/**
	 * Inflated once without a parent and reused as the menu item's action view while a fetch is in
	 * progress.
	 */
	private View mRefreshProgress;
	private MenuItem mRefreshMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_leaderboard);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Fabric.with(this, new Crashlytics());

		Intent intent = getIntent();
		// Read before the loader and the fetch below, because both build their requests from
		// mRoundId.
		mRoundId = intent.getLongExtra(EXTRA_ROUND_ID, 0l);

		mRefreshProgress = LayoutInflater.from(this).inflate(R.layout.action_refresh_progress, null);
		
		ListView leaderboardList = (ListView) findViewById(android.R.id.list);
		mAdapter = new LeaderboardAdapter(this);
		leaderboardList.setAdapter(mAdapter);

		mSortSelector = (ModeSelector) findViewById(R.id.leaderboard_selector_sort);
		mSortSelector.setDefaultAppearance(R.style.SelectorNormal,
				R.drawable.selector);
		mSortSelector.setSelectedAppearance(R.style.SelectorSelected,
				R.drawable.selector_down);
		mSortSelector.setSelectedMode(getString(R.string.leaderboard_sort_position));
		mSortSelector.setOnModeSelectedListener(this);
		
		mScoreSelector = (ModeSelector) findViewById(R.id.leaderboard_selector_score);
		mScoreSelector.setDefaultAppearance(R.style.SelectorNormal,
				R.drawable.selector);
		mScoreSelector.setSelectedAppearance(R.style.SelectorSelected,
				R.drawable.selector_down);
		mScoreSelector.setSelectedMode(getString(R.string.leaderboard_option_gross));
		mScoreSelector.setOnModeSelectedListener(this);
		
		mScoreLabel = (TextView) findViewById(R.id.leaderboard_header_score);
		
		getSupportLoaderManager().initLoader(0, null, this);
		
		fetchLeaderboard();
		// The menu is usually not created yet at this point, so this call returns early until
		// onCreateOptionsMenu has set mRefreshMenuItem.
		showRefreshAction(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_leaderboard, menu);
		mRefreshMenuItem = menu.findItem(R.id.leaderboard_menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.leaderboard_menu_refresh:
			fetchLeaderboard();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Passing true restores the plain refresh button by clearing the action view; passing false
	 * replaces it with the progress view.
	 */
	public void showRefreshAction(boolean show) {
		if(mRefreshMenuItem == null) {
			return;
		}
		
		if(show) {
			mRefreshMenuItem.setActionView(null);
		} else {
			mRefreshMenuItem.setActionView(mRefreshProgress);
		}
	}
	
	@Override
	public void onModeSelected(ModeSelector selector, int which, String item) {
		if(selector == mSortSelector) {
			if(item.equals(getString(R.string.leaderboard_sort_position))) {
				mAdapter.setSortOption(LeaderboardAdapter.SORT_BY_POSITION);
			} else if(item.equals(getString(R.string.leaderboard_sort_name))) {
				mAdapter.setSortOption(LeaderboardAdapter.SORT_BY_NAME);
			}
		} else if(selector == mScoreSelector) {
			// Any score item other than the gross string switches the adapter and header to net.
			boolean showGross = item.equals(getString(R.string.leaderboard_option_gross));
			mAdapter.setShowGross(showGross);
			if(showGross) {
				mScoreLabel.setText(R.string.leaderboard_header_gross);
			} else {
				mScoreLabel.setText(R.string.leaderboard_header_net);
			}
		}
	}

	/**
	 * Requests the round detail from GeniusService through the inherited startGeniusTask; new data
	 * reaches the screen only through the loader, not through this call.
	 */
	public void fetchLeaderboard() {
		Intent service = new Intent(this, GeniusService.class);
		service.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
		service.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
		service.putExtra("fetch_source", "statistics");
		startGeniusTask(service);
	}

	@Override
	public void onServiceResult(ServiceTask task, int status, Bundle resultData) {
		switch(status) {
			case 2:
			case 3:
				showRefreshAction(false);
				break;
			case 4:
			case 5:
				showRefreshAction(true);
				break;
		}
	}

	/**
	 * The column indices below must match the order of PROJECTION, since onLoadFinished reads by
	 * index.
	 */
	interface LeaderboardQuery {
		String[] PROJECTION = { 
				"num_holes",
				"player_name",
				"scores",
				"strokes",
				"pars" };
		
		int NUMBER_OF_HOLES = 0;
		int NAME = 1;
		int SCORES = 2;
		int STROKES = 3;
		int PARS = 4;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this,
				GeniusModel.Round.buildRoundLeaderboardUri(mRoundId),
				LeaderboardQuery.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
		// A null or empty cursor leaves the adapter showing whatever entries it already had.
		if (cur != null && cur.moveToFirst()) {
			List<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>();
			// This first-row value is overwritten for every row below, so the count passed to the
			// adapter comes from the last row's pars.
			int numberOfHoles = cur.getInt(LeaderboardQuery.NUMBER_OF_HOLES);
			do {
				LeaderboardEntry entry = new LeaderboardEntry();
				entry.playerName = cur.getString(LeaderboardQuery.NAME);

				int[] scores = unpackIntegerHash(cur.getString(LeaderboardQuery.SCORES), ",");
				int[] strokes = unpackIntegerHash(
						cur.getString(LeaderboardQuery.STROKES), ",");
				int[] pars = unpackIntegerHash(cur.getString(LeaderboardQuery.PARS), ",");
				int lastHoleIndex = 0;
				// Negative pars are zeroed and the last non-negative index marks the final hole.
				// For example, pars 4,3,-1 give lastHoleIndex 1, so numberOfHoles is 2.
				for (int h = 0; h < pars.length; h++) {
					if (pars[h] < 0) {
						pars[h] = 0;
					} else {
						lastHoleIndex = h;
					}
				}
				numberOfHoles = lastHoleIndex + 1;

				// Only indices present in all three arrays are summed, and a hole counts only when
				// its score is positive. For example, score 5, par 4 and 1 stroke add +1 to gross
				// toPar, 0 to net toPar, 5 to gross score and 4 to net score.
				for (int h = 0; h < Math.min(scores.length, Math.min(
						strokes.length, pars.length)); h++) {
					if (scores[h] > 0) {
						entry.thru++;
						entry.gross.toPar = entry.gross.toPar + (scores[h] - pars[h]);
						entry.net.toPar = entry.net.toPar + (scores[h] - pars[h] - strokes[h]);
						entry.gross.score = entry.gross.score + scores[h];
						entry.net.score = entry.net.score + (scores[h] - strokes[h]);
					}
				}

				entries.add(entry);
			} while (cur.moveToNext());

			// The gross pass runs first and the net pass second, so the list ends in net score
			// order. The adapter re-sorts it in setLeaderboardEntries anyway.
			calculatePositions(entries, true);
			calculatePositions(entries, false);
			
			mAdapter.setLeaderboardEntries(entries, numberOfHoles);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Sorts in place with ScoreComparator, then walks the sorted list assigning positions for one
	 * score kind. Equal toPar to the previous entry shares its position and marks both tied. For
	 * example, toPar -2, -2, 0 gives T1, T1, 3.
	 */
	public static void calculatePositions(List<LeaderboardEntry> entries, boolean gross) {
		Collections.sort(entries, new LeaderboardEntry.ScoreComparator(gross));
		
		// The sentinel makes the first entry start a new position unless its toPar happens to
		// equal -9999.
		int prevToPar = -9999;
		int prevPosition = 0;
		for(int i = 0; i < entries.size(); i++) {
			LeaderboardEntry.LeaderboardScore score = entries.get(i).getScore(gross);
			// Entries with no holes played never share a position, even when their toPar (0)
			// matches the previous one.
			if(score.toPar != prevToPar || entries.get(i).thru == 0) {
				score.position = i + 1;
				prevToPar = score.toPar;
				prevPosition = score.position;
			} else {
				score.tied = true;
				entries.get(i-1).getScore(gross).tied = true;
				score.position = prevPosition;
			}
		}
	}

	/**
	 * Holds one player's progress. thru counts holes with a positive score, and gross and net each
	 * carry their own total, toPar, position and tie flag filled in by onLoadFinished and
	 * calculatePositions.
	 */
	public static class LeaderboardEntry {
		String playerName;
		int thru;
		boolean noCarded;
		LeaderboardScore gross = new LeaderboardScore();
		LeaderboardScore net = new LeaderboardScore();
		
		public LeaderboardScore getScore(boolean gross) {
			return gross ? this.gross : this.net;
		}
		
		public static class LeaderboardScore {
			int position;
			boolean tied;
			int score;
			int toPar;
		}
		
		/**
		 * Puts no-carded entries last, then players who have not started, then orders by player
		 * name.
		 */
		public static class NameComparator implements Comparator<LeaderboardEntry> {
			@Override
			public int compare(LeaderboardEntry entry1, LeaderboardEntry entry2) {
				int compared = 0;
				
				if(entry1.noCarded && !entry2.noCarded) {
					compared = 1;
				} else if(entry2.noCarded && !entry1.noCarded) {
					compared = -1;
				}
				
				if(compared == 0) {
					if(entry1.thru == 0 && entry2.thru > 0) {
						compared = 1;
					} else if(entry2.thru == 0 && entry1.thru > 0) {
						compared = -1;
					}
				}
				
				if(compared == 0) {
					compared = entry1.playerName.compareTo(entry2.playerName);
				}
				
				
				return compared;
			}
		}

		/**
		 * Orders by the stored position for the chosen score kind, with more holes played first on
		 * equal positions and then by name. It is meaningful only after calculatePositions has run
		 * for that kind.
		 */
		public static class PositionComparator implements Comparator<LeaderboardEntry> {
			private boolean mGross;
			public PositionComparator(boolean gross) {
				mGross = gross;
			}
			
			@Override
			public int compare(LeaderboardEntry entry1, LeaderboardEntry entry2) {
				int compared = 0;
				
				if(mGross) {
					compared = Integer.valueOf(entry1.gross.position).compareTo(entry2.gross.position);
				} else {
					compared = Integer.valueOf(entry1.net.position).compareTo(entry2.net.position);
				}
				
				if(compared == 0) {
					// Negating the comparison puts the larger thru first.
					compared = Integer.valueOf(entry1.thru).compareTo(entry2.thru) * -1;
				}
				
				if(compared == 0) {
					compared = entry1.playerName.compareTo(entry2.playerName);
				}
				
				return compared;
			}
		}

		/**
		 * Puts no-carded entries last, then players who have not started, then the lowest toPar
		 * first. Equal toPar is broken by more holes played, then by name; this order defines the
		 * ties that calculatePositions detects.
		 */
		public static class ScoreComparator implements Comparator<LeaderboardEntry> {
			private boolean mGross;
			public ScoreComparator(boolean gross) {
				mGross = gross;
			}
			
			@Override
			public int compare(LeaderboardEntry entry1, LeaderboardEntry entry2) {
				int compared = 0;
				
				if(entry1.noCarded && !entry2.noCarded) {
					compared = 1;
				} else if(entry2.noCarded && !entry1.noCarded) {
					compared = -1;
				}
				
				if(compared == 0) {
					if(entry1.thru == 0 && entry2.thru > 0) {
						compared = 1;
					} else if(entry2.thru == 0 && entry1.thru > 0) {
						compared = -1;
					}
				}
				
				if(compared == 0) {
					if(mGross) {
						compared = Integer.valueOf(entry1.gross.toPar).compareTo(entry2.gross.toPar);
					} else {
						compared = Integer.valueOf(entry1.net.toPar).compareTo(entry2.net.toPar);
					}
				}
				
				if(compared == 0) {
					compared = Integer.valueOf(entry1.thru).compareTo(entry2.thru) * -1;
				}
				
				if(compared == 0) {
					compared = entry1.playerName.compareTo(entry2.playerName);
				}
				
				return compared;
			}
		}
	}

	/**
	 * Owns the displayed list and re-sorts it in place on each data, sort or score-kind change
	 * before notifying the ListView.
	 */
	public static class LeaderboardAdapter extends BaseAdapter {
		public static final int SORT_BY_POSITION = 1;
		public static final int SORT_BY_NAME = 2;

		private List<LeaderboardEntry> mEntries;
		private LayoutInflater mInflater;
		private int mColorBlue;

		private int mNumberOfHoles;
		private int mSortOption;
		private boolean mShowGross;

		public LeaderboardAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mColorBlue = context.getResources().getColor(R.color.scorecard_blue);
			
			mSortOption = SORT_BY_POSITION;
			mShowGross = true;
			// Starts with an empty list so getCount and sortEntries work before any data loads.
			setLeaderboardEntries(null, 0);
		}

		public void setLeaderboardEntries(List<LeaderboardEntry> entries, int numberOfHoles) {
			mNumberOfHoles = numberOfHoles;
			// Keeps the caller's list rather than copying it, and sorting below reorders that same
			// list.
			mEntries = entries == null ? new ArrayList<LeaderboardEntry>(0) : entries;
			sortEntries();
			notifyDataSetChanged();
		}

		public void setShowGross(boolean showGross) {
			mShowGross = showGross;
			sortEntries();
			notifyDataSetChanged();
		}

		public void setSortOption(int sortOption) {
			mSortOption = sortOption;
			sortEntries();
			notifyDataSetChanged();
		}

		private void sortEntries() {
			// An unknown sort option leaves the current order as is.
			switch (mSortOption) {
			case SORT_BY_POSITION:
				Collections.sort(mEntries, new LeaderboardEntry.PositionComparator(mShowGross));
				break;
			case SORT_BY_NAME:
				Collections.sort(mEntries, new LeaderboardEntry.NameComparator());
				break;
			}
		}

		@Override
		public int getCount() {
			return mEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return mEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they change whenever the entries are re-sorted.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, avoiding repeated findViewById
			// calls.
			if (view == null) {
				view = mInflater.inflate(R.layout.item_leaderboard, null, false);

				holder = new ViewHolder();
				holder.position = (TextView) view
						.findViewById(R.id.leaderboard_item_position);
				holder.name = (TextView) view
						.findViewById(R.id.leaderboard_item_name);
				holder.thru = (TextView) view
						.findViewById(R.id.leaderboard_item_thru);
				holder.toPar = (TextView) view
						.findViewById(R.id.leaderboard_item_to_par);
				holder.score = (TextView) view
						.findViewById(R.id.leaderboard_item_score);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			LeaderboardEntry entry = mEntries.get(position);

			LeaderboardEntry.LeaderboardScore score = entry.getScore(mShowGross);
			
			// No-carded rows show "NC", and unstarted rows show dashes and a blank toPar. Other
			// rows show a position with a "T" prefix when tied, plus toPar as "E" for 0, "+3" for
			// 3 or "-2" for -2.
			if (entry.noCarded) {
				holder.position.setText("-");
				holder.toPar.setText("NC");
			} else if (entry.thru == 0) {
				holder.position.setText("-");
				holder.toPar.setText("");
			} else {
				String positionText = Integer.toString(score.position);
				if(score.tied) {
					positionText = "T" + positionText;
				}
				holder.position.setText(positionText);
				
				String toParText = "E";
				if (score.toPar != 0) {
					toParText = Integer.toString(score.toPar);
					if (score.toPar > 0) {
						toParText = "+" + toParText;
					}
				}
				holder.toPar.setText(toParText);
			}

			holder.name.setText(entry.playerName);

			// The total score appears only once the player has finished; partial rounds show the
			// hole count and a blank score.
			if (entry.thru == mNumberOfHoles || entry.thru == FINAL_HOLE) {
				holder.thru.setText("F");
				if (!entry.noCarded) {
					holder.score.setText(Integer.toString(score.score));
				}
			} else if (entry.thru == 0) {
				holder.thru.setText("-");
				holder.score.setText("");
			} else {
				holder.thru.setText(Integer.toString(entry.thru));
				holder.score.setText("");
			}

			// Alternates white and the scorecard blue by list position, not by player, so colours
			// shift after a re-sort.
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.WHITE);
			} else {
				view.setBackgroundColor(mColorBlue);
			}

			view.setOnClickListener(null);

			return view;
		}

		public static class ViewHolder {
			TextView position;
			TextView name;
			TextView thru;
			TextView toPar;
			TextView score;
		}
	}

	/**
	 * Splits the string on the delimiter, which String.split treats as a regular expression, and
	 * parses each piece. A null or empty string gives an empty array, and unparseable pieces stay
	 * 0, so "4,x,5" gives [4,0,5].
	 */
	private static int[] unpackIntegerHash(String packedHash, String delimiter)
	{
		if(TextUtils.isEmpty(packedHash)) {
			return new int[0];
		}
		
		String[] packedSplit = packedHash.split(delimiter);
		int[] unpacked = new int[packedSplit.length];
		for(int i = 0; i < packedSplit.length; i++) {
			try {
				unpacked[i] = Integer.parseInt(packedSplit[i]);
			} catch(NumberFormatException e) {
				continue;
			}
		}
		return unpacked;
	}
	
	@Override
	protected String getServiceClientTag() {
		return SERVICE_CLIENT_TAG;
	}
}
