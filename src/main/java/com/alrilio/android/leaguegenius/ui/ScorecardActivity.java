/*
 * Shows a round's scorecards, one foursome at a time, as a TableLayout built in code. Each
 * onResume asks the service to fetch the round; service result codes then open a progress dialog,
 * start a CursorLoader over the round's scorecard rows, or close the dialog on failure.
 * onLoadFinished gives the cursor to ScorecardAdapter, which groups the rows into Foursome
 * objects, fills the foursome spinner and calls loadFoursome, which puts the built card into
 * mScorecardFrame. The adapter shares the current table and the available-hole list with buildRow,
 * so a card's table and hole list must be set before its rows are built.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.provider.GeniusModel.Foursome;
import com.alrilio.android.leaguegenius.provider.GeniusModel.Player;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.utils.ComputeStrokeDots;
import com.alrilio.android.leaguegenius.utils.NextHoleHelper;
import com.alrilio.android.leaguegenius.utils.ScorecardLegendAdapter;
import com.alrilio.android.leaguegenius.utils.ScorecardLegendItem;
import com.alrilio.android.leaguegenius.utils.ScorecardsLegendSpinner;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one round. It is also the callback for the scorecard cursor query and an action-bar
 * navigation listener; a navigation selection loads the foursome at that position.
 */
public class ScorecardActivity extends GeniusActivity implements LoaderManager.LoaderCallbacks<Cursor>, ActionBar.OnNavigationListener {

    private TextView menuImage, editScores, backArrow;
    private Typeface proximaNovaFont, proximaNovaFontBold;
    private static final String SERVICE_CLIENT_TAG = "scorecard";
    /**
     * Holds the current instance once onCreate has run. buildRow uses it as the Context for its
     * RelativeLayout cells, and the legend uses it for its adapter.
     */
    private static Activity scorecardActivity;
    private TextView mRoundName;
    private boolean isTablet;
    /**
     * Pixel sizes that are set once in onCreate from screen size and density. width is the
     * hole-column width and the base x offset for stroke dots. labelWidth is the width of the
     * legend cell. toptv2 and toptv3 are the top margins of the dots and fraction texts. tvMargin
     * is subtracted from a score's measured width to place the dots. dotSize and fractSize are the
     * text sizes of those two texts.
     */
    int width;
    int labelWidth=700;
    int toptv2, toptv3, tvMargin;
    int dotSize;
    int fractSize;
    /**
     * Extra for starting this Activity: String containing the name of the current round.
     */
    public static final String EXTRA_ROUND_NAME = "com.alrilio.android.leaguegenius.extra.round_name";

    /**
     * Extra for starting this Activity: long containing the <code>ROUND_ID</code> of the current round.
     */
    public static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";

    /**
     * Extra for starting this Activity: boolean, containing true if the first editable foursome should automatically be
     * selected.
     */
    public static final String EXTRA_AUTO_SELECT_FIRST_EDITABLE = "com.alrilio.android.leaguegenius.extra.auto_select_first_editable";

    /**
     * Read from EXTRA_ROUND_ID with a default of 0. The fetch in onResume, the loader URI and both
     * edit intents all use it.
     */
    private long mRoundId;

    private String[] mHoleLabels;

    /**
     * Id of the foursome being shown, or 0 before the first load. onLoadFinished matches against
     * it to keep the selection across reloads, and the edit button uses it to find the foursome.
     */
    private long mCurrentFoursomeId;
    private Spinner foursomeSpinner;

    /**
     * Spinner labels, one per foursome in adapter order. It is cleared and refilled on every load.
     */
    private ArrayAdapter<String> mFoursomeAdapter;

    private ScorecardAdapter mAdapter;

    private FrameLayout mScorecardFrame;
    private ProgressDialog mProgressDialog;
    /**
     * Null until onCreateOptionsMenu runs. While it is null, loadFoursome changes neither the menu
     * item nor the Edit Scores text.
     */
    private MenuItem mMenuEdit;
    private View mEmpty;
    /**
     * mRealTimeMode is the "real_time_mode" intent extra and becomes "0" when absent; only "1"
     * lets the Edit Scores text appear. mDistanceUnits is the label of the yardage row, and
     * buildRow compares labels against it to size yardage cells.
     */
    private String mRealTimeMode, mDistanceUnits;

    private boolean mAutoSelectFirstEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_scorecard);
        getSupportActionBar().hide();

        // screenLayout masked with SCREENLAYOUT_SIZE_MASK gives the size class, where 3 is
        // SIZE_LARGE. Small and normal screens get the phone sizes below; large and xlarge get the
        // tablet sizes.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpi = metrics.densityDpi;
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (size < 3) {

            isTablet = false;
            
			width = 170;
			
			// The phone branches run in order, and later ones override earlier values. For
			// example, densityDpi 420 first gets toptv2 -20, toptv3 -7 and tvMargin 0, then the
			// 320 to 480 check sets tvMargin to 5. densityDpi 640 ends with tvMargin 25, toptv2
			// -23 and toptv3 -10. Only densities of 320 or less shrink labelWidth to 350.
			if (dpi <= 320) {
				tvMargin = -50;
				toptv2 = -10;
				toptv3 = -6;
				labelWidth=350;
			} else {
				toptv2 = -20;
				toptv3 = -7;
				tvMargin = 0;
			}
			fractSize=10;
			dotSize=13;
			
			if(dpi > 320 && dpi <= 480) {
				tvMargin = 5;  
			}
			
			if(dpi > 480 && dpi <= 560) {
				tvMargin = 15;  
			}
			
			if(dpi > 560) {
				tvMargin = 25;  
				toptv2 = -23;
				toptv3= -10;
			}

        } else {

            // Tablet values are the same for every density: narrower hole columns and slightly
            // larger dot and fraction text.
            isTablet = true;
    		width = 100;
    		toptv2 = -11;
    		toptv3= -8;
            tvMargin = 0;
            fractSize=13;
            dotSize=14;

        }
        
        // The spinner adapter starts empty. onLoadFinished fills it with one label per foursome.
        mFoursomeAdapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(), android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<String>());
        mFoursomeAdapter.setDropDownViewResource(R.layout.custom_list_item);
        // Crashlytics is started with Fabric before any keys are set. Each group of key setting is
        // wrapped in an empty catch, so a reporting failure does not stop the screen from opening.
        Fabric.with(this, new Crashlytics());
        
        try {
        	Crashlytics.setLong("league_id", mLeagueId);
        	Crashlytics.setString("league_name", mLeagueName);
        	Crashlytics.setString("login", LoginActivity.loginCredentials);
        	
        } catch(Exception e) {
        }
        
        // Its result is both the yardage row label and the value buildRow compares against to give
        // yardage cells the fixed column width.
        mDistanceUnits = LoginActivity.getDistanceUnits(this, false);
        scorecardActivity = this;
        
        proximaNovaFont = Typeface.createFromAsset(getAssets(),"fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(),"fonts/proxima_nova_bold.otf");
        
        menuImage = (TextView) findViewById(R.id.menu_img);
        // The icon font makes the hamburger and back-arrow strings draw as glyphs, so both are
        // plain TextViews and not images.
        Typeface typejekyfont = Typeface.createFromAsset(getAssets(),"fonts/fontawesome.ttf");
		menuImage.setTypeface(typejekyfont);
		menuImage.setText(getString(R.string.hamburger_icon));
		menuImage.setTextSize(30);
		menuImage.setTextColor(Color.BLACK);
		
		
		// Returns to the dashboard with FLAG_ACTIVITY_CLEAR_TOP and passes the league id along.
		menuImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
				dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				dashboard.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
				startGeniusActivity(dashboard);
			}				
		});
		
		
		backArrow = (TextView) findViewById(R.id.back_image);
		backArrow.setTypeface(typejekyfont);
		backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
		
    	mRoundName = (TextView) findViewById(R.id.round_name); 
    	
    	backArrow.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View view) {	
 	            finish();
 			}				
 		});
    	
    	
    	// Greys the arrow while the finger is down and turns it white on any other event.
    	// Returning false leaves the event unconsumed, so the click listener above still calls
    	// finish.
    	backArrow.setOnTouchListener(new OnTouchListener()  {
    		
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					backArrow.setBackgroundColor(Color.WHITE);
				} else { 
					backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
				} 
				return false;
		}
 		});
    	
    	// Without a true "show_back_btn" extra, the hamburger is shown and the back arrow is
    	// INVISIBLE, so it still takes its space. With the extra, the hamburger is GONE and the
    	// arrow is visible.
    	if (!getIntent().getBooleanExtra("show_back_btn", false)) {
    		
    		backArrow.setVisibility(View.INVISIBLE);
    		menuImage.setVisibility(View.VISIBLE);
    		
    	} else {
    		
    		menuImage.setVisibility(View.GONE);
    		backArrow.setVisibility(View.VISIBLE);
    		
    	}
    	
    	editScores = (TextView) findViewById(R.id.edit_scores);
    	editScores.setTypeface(proximaNovaFont);
    	
    	// The league colour comes from three stored strings. If any is missing or not a number,
    	// Integer.parseInt throws, and the catch picks a fixed resource colour based on the
    	// package name. Both the Edit Scores text and the back arrow use the result.
    	SharedPreferences prefs = getSharedPreferences("league_colors", 0);
		red_code = prefs.getString("red_code", null);
		blue_code = prefs.getString("blue_code", null);
		green_code = prefs.getString("green_code", null); 		
		
		int color = Color.BLACK;
		
		try {
			
			color = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
			
		}
		catch(Exception e) {
			
			if ( getPackageName().equals("com.golfgenius.android.usgatm") )
				color =  getResources().getColor(R.color.genius_red);
			else 
				color =  getResources().getColor(R.color.genius_orange);
		}

    	editScores.setTextColor(color);
    	backArrow.setTextColor(color);
    	
    	// Finds the shown foursome by mCurrentFoursomeId and expects it to be in the adapter,
    	// because its players and tee are read next without a null check.
    	editScores.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				
				// This is the number of 18-hole cards worked out from the first player's score
				// array, not the number of foursomes. More than one card sends the user to pick a
				// card first.
				int foursomeCount = computeScorecardsCount(mAdapter.mFoursomes);
				Foursome selectedFoursome = null;
				
				if (mAdapter.mFoursomes.size() > 0) {
				
					for (Foursome foursome : mAdapter.mFoursomes) {
						
						if( foursome.foursomeId == mCurrentFoursomeId) {
							selectedFoursome = foursome;
							break;
						}
						
					}
				}
				
				// Copies the player list into an array because NextHoleHelper.recomputeCurrentHole
				// takes a Player array.
				Player[] players = new Player[selectedFoursome.players.size()];
        		
        		for ( int ii = 0; ii < selectedFoursome.players.size(); ii++) {
					
					players[ii] = selectedFoursome.players.get(ii);
					
				}
				
				
				// Round has several cards: open the card picker with the foursome's last mobile
				// hole, shotgun start hole and hole labels so it can go on from there.
				if ( foursomeCount > 1 ) {

					startGeniusActivity(new Intent(ScorecardActivity.this, SelectScorecardActivity.class).
						putExtra("com.alrilio.android.leaguegenius.extra.round_id", mRoundId).
						putExtra("com.alrilio.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId).
						putExtra("com.alrilio.android.leaguegenius.extra.last_hole_mobile", selectedFoursome.last_hole_mobile).
						putExtra("com.alrilio.android.leaguegenius.extra.shotgun_hole", selectedFoursome.shotgun_hole).
						putExtra("com.alrilio.android.leaguegenius.extra.hole_labels", selectedFoursome.tee.hole_labels));

				} else {

					// Single card: open score entry at the next hole. A foursome whose status
					// string is "completed" gets 0. Otherwise the hole after the one the helper
					// returns is used; for example, a returned 6 gives computed_last_hole 7.
					int finalHole = 0;
		    		int  lastCompleted = NextHoleHelper.recomputeCurrentHole( FoursomesActivity.computeAvailableHoles(selectedFoursome.players, 0, 18) ,  selectedFoursome.last_hole_mobile, selectedFoursome.shotgun_hole, players);
					String status = FoursomesActivity.completedHolesStatus(ScorecardActivity.this, selectedFoursome, 0, selectedFoursome.players.get(0).scores.length, null).get(0).toString();
						
					if ( status.equals("completed") )
						finalHole = 0;
					else
						finalHole = lastCompleted + 1;

		    		int computedLastHole = finalHole;
					
		    		startGeniusActivity(new Intent(ScorecardActivity.this, EnterScoresPagerActivity.class).
							putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId).
							putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId).
							putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0).
							putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole", computedLastHole));
					
				}
				
			}
		});
		
		
        // Round id is read here, after the click listeners are set up, but before onResume uses it
        // for the fetch.
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        
        mRealTimeMode = getIntent().getStringExtra("real_time_mode");
        if (mRealTimeMode == null) mRealTimeMode = "0";
        
        try {
        	Crashlytics.setLong("round_id", mRoundId);
        	
        } catch(Exception e) {
        }
        // When true and no foursome has been chosen yet, the first foursome with canEdit set is
        // selected on load.
        mAutoSelectFirstEditable = getIntent().getBooleanExtra(EXTRA_AUTO_SELECT_FIRST_EDITABLE, false);

        mScorecardFrame = (FrameLayout) findViewById(R.id.scorecard_frame);
        mEmpty = findViewById(android.R.id.empty);
        // The adapter is created with no data. The first cursor reaches it through onLoadFinished
        // after the service reports code 4.
        mAdapter = new ScorecardAdapter(this);
        foursomeSpinner = (Spinner) findViewById(R.id.spinner);

    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle resultData) {

        // Only codes 3, 4 and 5 are handled here; any other code is ignored.
        switch (resultCode) {
        case 3:
            // Shows an indeterminate, non-cancellable dialog. It is closed when a scorecard is
            // built, when the empty state is shown or when the fetch fails.
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading_scorecard), true, false);
            break;

        case 4:
            // Code 4 starts loader 0. onLoadFinished destroys that loader after copying its rows,
            // so each later code 4 makes a new query and does not reuse an old cursor.
            getSupportLoaderManager().initLoader(0, null, this);
            break;

        case 5:
            // A failed fetch builds nothing, so the dialog is closed here. It may still be null.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {

            }
            break;
        }
    }

    @Override
    protected void onResume() {
        // Every resume, including a return from score entry, asks the service to fetch the round
        // detail again, so the service runs another cycle of result codes.
        super.onResume();
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
        intent.putExtra("fetch_source", "scorecard_activity");
        
        startGeniusTask(intent);  
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_scorecard, menu);
        mMenuEdit = menu.findItem(R.id.scorecard_menu_edit_score);
        // The edit item starts disabled. loadFoursome enables it only for a foursome whose canEdit
        // is true.
        mMenuEdit.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen. Other items go to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        loadFoursome(itemPosition);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        
    	// The projection order must match the ScoreQuery indexes. Sorting by foursome id and then
    	// position makes foursomes appear in id order and players in seat order once changeCursor
    	// groups them.
    	return new CursorLoader(this, GeniusModel.Round.buildRoundScorecardsUri(mRoundId), ScoreQuery.PROJECTION, null, null, "foursome._id, position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      
    	mAdapter.changeCursor(cursor);
        // The empty view is shown only after the first service task has finished and the cursor
        // produced no foursomes. This keeps it hidden during the first fetch.
        mEmpty.setVisibility((mFinishedFirstTask && mAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);

        // All spinner labels use the round name from the first row, each with its 1-based foursome
        // number.
        String roundName = new String();
        if (cursor.moveToFirst()) {
            roundName = cursor.getString(ScoreQuery.ROUND_NAME);
        }

        mFoursomeAdapter.clear();
        // Example: mCurrentFoursomeId is 0, auto-select is on, and canEdit is false, true, true
        // for positions 0 to 2. Positions 1 and 2 match, and position 1 is kept.
        int currentFoursomePosition = -1;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mFoursomeAdapter.add(getString(R.string.scorecard_foursome, roundName, i + 1));
            Foursome foursome = ((Foursome) mAdapter.getItem(i));
            if (foursome.foursomeId == mCurrentFoursomeId
                    || (mAutoSelectFirstEditable && mCurrentFoursomeId == 0 && foursome.canEdit)) {
                // Keep the first matching foursome.
                if (currentFoursomePosition == -1) {
                    currentFoursomePosition = i;
                }
            }
        }        
        if (currentFoursomePosition == -1) {
            // Nothing matched, select the first one.
            currentFoursomePosition = 0;
        }
        // The adapter and listener are set again on every load, so the spinner always shows the
        // list that was just rebuilt.
        foursomeSpinner.setAdapter(mFoursomeAdapter);
        
        foursomeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				
				  // The spinner's first child is its selected-item view. It is recoloured and
				  // centred, and the foursome is loaded only when that view exists.
				  TextView textView = (TextView) parentView.getChildAt(0);
                  if (textView != null) {
                    textView.setTextColor(Color.BLACK);
                    textView.setGravity(Gravity.CENTER);
                    
                    loadFoursome(position);
                }
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
        // The selection is set and then loaded directly, so the frame shows the chosen foursome
        // even if the listener does not run.
        foursomeSpinner.setSelection(currentFoursomePosition);
        loadFoursome(currentFoursomePosition);

        // The rows now live in the adapter's Foursome objects, so the cursor loader is discarded.
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the parsed foursomes and the shown card when the loader's data goes away.
        mAdapter.changeCursor(null);
        mScorecardFrame.removeAllViews();
    }

    /**
     * Load the scorecard at the given position, and invalidate the menu item for
     * {@link R.id.scorecard_menu_edit_score} based on whether the scorecard can be edited or
     * not.
     * 
     * @param foursomePosition
     *            The position in the adapter of the foursome to load.
     */
    public void loadFoursome(int foursomePosition) {
    	
    	// Any position past the end, including 0 when there are no foursomes, shows the empty
    	// state. That state shows the round name from the intent instead of the spinner.
    	if (mAdapter.getCount() > foursomePosition) {
    	
    		mCurrentFoursomeId = mAdapter.getItemId(foursomePosition);
	        mScorecardFrame.setVisibility(View.VISIBLE);
	        foursomeSpinner.setVisibility(View.VISIBLE);
	        // getView builds a new card every call, so the frame is emptied first so that it holds
	        // only one.
	        mScorecardFrame.removeAllViews();
	        mScorecardFrame.addView(mAdapter.getView(foursomePosition, null, null));
	        boolean canEdit = ((Foursome) mAdapter.getItem(foursomePosition)).canEdit;
	        // Edit Scores is visible only for an editable foursome in real-time mode "1".
	        if (mMenuEdit != null) {
	            mMenuEdit.setEnabled(canEdit);
	            //when real time mode is enabled for round
	            if (canEdit && mRealTimeMode.equals("1") )
	            	editScores.setVisibility(View.VISIBLE);	            
	            else
	            	editScores.setVisibility(View.GONE);	               
	        }	        
		}
		
		else {
			
			String str_roundName = getIntent().getStringExtra(EXTRA_ROUND_NAME);
	        mRoundName.setVisibility(View.VISIBLE);
	        foursomeSpinner.setVisibility(View.GONE);
	        mRoundName.setText(str_roundName);
	        editScores.setVisibility(View.GONE);
	        // Clearing the labels leaves the spinner list empty while it is hidden.
	        mFoursomeAdapter.clear();
	    	
	    	try {
	    		// The empty state also ends the loading dialog, because no card will be built to
	    		// close it.
	    		mProgressDialog.dismiss();
	    	} catch (Exception e) {
	    		
	    	}
	        mScorecardFrame.setVisibility(View.GONE);
	        mEmpty.setVisibility( View.VISIBLE);
		}
        
    }

    /**
     * Returns how many scorecards of 18 holes are needed to show the scores of the given foursomes.
     */
    public int computeScorecardsCount(List<Foursome> foursomes) {
        // Only the first player of the first foursome is checked. Each card takes a 21-slot block
        // of the score array, so a length of 18 gives 1 card, 40 gives 2 and 60 gives 3. An empty
        // list or null scores gives 1. When the list is not empty, the first foursome must have at
        // least one player.
        int count;
        if (foursomes.size() > 0 && foursomes.get(0).players.get(0).scores != null && foursomes.get(0).players.get(0).scores.length > 21) {
            count = 2;
            if (foursomes.get(0).players.get(0).scores.length > 42)
                count = 3;
        } else {
            count = 1;
        }
        return count;
    }

    /**
     * Splits the given string by the separator into integers, leaving 0 for unparsable parts.
     * Returns null for an empty string.
     */
    private static int[] unpackIntegerHash(String packed, String separator) {
        if (TextUtils.isEmpty(packed))
            return null;

        // split treats the separator as a regular expression and drops trailing empty parts. For
        // example, "4,x,5," gives [4, 0, 5]: the "x" fails to parse and stays 0, and the trailing
        // comma adds nothing.
        String[] parts = packed.split(separator);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
            }
        }
        return values;
    }

    /**
     * Column indexes for ScoreQuery.PROJECTION, used to populate {@link Player} and
     * tee objects.
     */
    interface ScoreQuery {
        /**
         * Columns of each cursor row. There is one row per player, and the foursome and tee
         * columns repeat on every row of the same foursome.
         */
        String[] PROJECTION = {
                "foursome_id",
                "can_edit",
                "position",
                "scores",
                "player_name",
                "player_verified",
                "course_handicap",
                "tee_name",
                "tee_yardages",
                "tee_pars",
                "tee_handicaps",
                "round_name",
                "scoring_regime_array",
                "hole_labels",
                "dots_by_hole",
                "half_handicap_by_hole",
                "combined_dots_by_hole",
                "shotgun_hole",
                "last_hole_mobile"
        };

        /**
         * Indexes into PROJECTION. Each must stay equal to its column's position in the array
         * above.
         */
        int FOURSOME_ID = 0;
        int CAN_EDIT = 1;
        int PLAYER_POSITION = 2;
        int PLAYER_SCORES = 3;
        int PLAYER_NAME = 4;
        int PLAYER_VERIFIED = 5;
        int COURSE_HANDICAP = 6;
        int TEE_NAME = 7;
        int YARDAGES = 8;
        int PARS = 9;
        int HANDICAPS = 10;
        int ROUND_NAME = 11;
        int SCORING_REGIME_ARRAY = 12;
        int HOLE_LABELS = 13;
        int DOTS_BY_HOLE = 14;
        int HALF_HANDICAP_BY_HOLE = 15;
        int COMBINED_DOTS_BY_HOLE = 16;
        int SHOTGUN_HOLE = 17;
        int LAST_HOLE_MOBILE = 18;
        
    }

    /**
     * Adapter for managing the scorecard view. The data comes in via a {@link Cursor} from
     * an {@link CursorLoader}, and each flat record is then parsed into the given
     * {@link Foursome} data structure in {@link #changeCursor(Cursor)}.
     */

    public class ScorecardAdapter extends BaseAdapter {

        
        /** The vertical padding of a row in DIP. */
        public static final int ROW_PADDING_VERTICAL_DIP = 6;
        
        /** The horizontal padding of a row in DIP. */
        public static final int ROW_PADDING_HORIZONTAL_DIP = 10;

        private Context mContext;
        private LayoutInflater mInflater;
        private List<Foursome> mFoursomes;
        private int mRowPaddingVert;
        private int mRowPaddingHoriz;
        /**
         * The table of the card being built. createScorecardTableHelper sets it, and buildRow adds
         * separator lines to it and collapses its columns, so it must be set before any buildRow
         * call.
         */
        TableLayout table;
        private int mScorecardBlue;
        
        /**
         * Indexes 0 to 17 of editable holes for the card being built. The helper sets it before
         * building rows, and buildRow reads it to decide which columns to collapse.
         */
        List<Integer> availableHoles;
        
        public ScorecardAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mFoursomes = new ArrayList<Foursome>();
            
            mScorecardBlue = mContext.getResources().getColor(R.color.scorecard_blue);
            float d = mContext.getResources().getDisplayMetrics().density;
            // Converts the DIP paddings to pixels, cutting off any fraction. At density 2.0 this
            // gives 12 px vertical and 20 px horizontal padding.
            mRowPaddingVert = (int) (ROW_PADDING_VERTICAL_DIP * d);
            mRowPaddingHoriz = (int) (ROW_PADDING_HORIZONTAL_DIP * d);
        }

        /**
         * Parses the given cursor into the {@link Foursome} data structure, and then
         * issues {@link #notifyDataSetChanged()}.
         */
        public void changeCursor(Cursor c) {
            // Rows are grouped by foursome id with a linear search of the foursomes already built.
            // The first row of a foursome sets its edit flag, tee arrays, hole labels, last mobile
            // hole and shotgun hole. Every row adds one Player.
            mFoursomes.clear();
            if (c != null && c.moveToFirst()) {
                do {
                    long foursomeId = c.getLong(ScoreQuery.FOURSOME_ID);
                    
                    Foursome xFoursome = null;
                    
                    for (Foursome foursome : mFoursomes) {
                    	 
                        if (foursome.foursomeId == foursomeId) {
                            xFoursome = foursome;
                            break;
                        }
                    }
                    
                    
                    if ( xFoursome == null) {
                        xFoursome = new Foursome();
                        xFoursome.foursomeId = foursomeId;
                        xFoursome.canEdit = c.getInt(ScoreQuery.CAN_EDIT) == 1;
                        xFoursome.tee.handicaps = unpackIntegerHash(c.getString(ScoreQuery.HANDICAPS), ",");
                        xFoursome.tee.pars = unpackIntegerHash(c.getString(ScoreQuery.PARS), ",");
                        xFoursome.tee.yardages = unpackIntegerHash(c.getString(ScoreQuery.YARDAGES), ",");
                        if (c.getString(ScoreQuery.HOLE_LABELS) != null)
                        	xFoursome.tee.hole_labels	= c.getString(ScoreQuery.HOLE_LABELS).replace("[", "").replace("]", "").split(",") ;
                        xFoursome.last_hole_mobile = c.getInt(ScoreQuery.LAST_HOLE_MOBILE);
                        xFoursome.shotgun_hole = c.getInt(ScoreQuery.SHOTGUN_HOLE);
                        mFoursomes.add(xFoursome);
                    }
                    
                    Player player = new Player();
                    player.position = c.getInt(ScoreQuery.PLAYER_POSITION);                    
                    player.name = c.getString(ScoreQuery.PLAYER_NAME);
                    player.courseHandicap = c.getString(ScoreQuery.COURSE_HANDICAP);
                    player.scores = unpackIntegerHash(c.getString(ScoreQuery.PLAYER_SCORES), ",");
                    if (c.getString(ScoreQuery.SCORING_REGIME_ARRAY) != null) {
                    	String regimes = c.getString(ScoreQuery.SCORING_REGIME_ARRAY);
                    	// Drops the first two and last two characters, which are the bracket and
                    	// quote at each end, then splits on the quote-comma-quote sequence. For
                    	// example, ["editable","x"] gives editable and x.
                    	regimes = regimes.substring(2, regimes.length()-2); 
                    	player.scoring_regime_array	=  regimes.split("\",\"");
                         
                    }
                    
                    // The dot columns stay as strings. computeNetScoreAtHole parses them as
                    // decimals, and the dot helper renders them.
                    if (c.getString(ScoreQuery.DOTS_BY_HOLE) != null)
                    	player.dots_by_hole	= c.getString(ScoreQuery.DOTS_BY_HOLE).split(",");
                    
                    if (c.getString(ScoreQuery.HALF_HANDICAP_BY_HOLE) != null)
                    	player.half_handicap_by_hole	= c.getString(ScoreQuery.HALF_HANDICAP_BY_HOLE).split(",");
                    
                    if (c.getString(ScoreQuery.COMBINED_DOTS_BY_HOLE) != null)
                    	player.combined_dots_by_hole	= c.getString(ScoreQuery.COMBINED_DOTS_BY_HOLE).split(",");
                    
                    
                    xFoursome.players.add(player);
                } while (c.moveToNext());
            }
            // Tells any attached views that the foursome list has been rebuilt.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFoursomes.size();
        }

        /**
         * Returns the {@link Foursome} object corresponding to this foursome at the given position.
         */
        @Override
        public Object getItem(int position) {
            return mFoursomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the foursome id, so loadFoursome can record which foursome is shown.
            return mFoursomes.get(position).foursomeId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            	// Each call inflates a new item_scorecard layout and ignores the convertView
            	// passed in. Every card for the foursome is added to the table in that layout.
            	convertView = mInflater.inflate(R.layout.item_scorecard, null, false);
            	
            	return createScorecardTableHelper(position, convertView, parent, convertView);
        }

        
        private View createScorecardTableHelper(int position, View convertView, ViewGroup parent, View view) {
        	
        	// The card count comes from the first foursome and is used for whichever foursome is
        	// being drawn.
        	int noOfScoreCard = computeScorecardsCount(mFoursomes);
			
        	for ( int cardNo = 1; cardNo <= noOfScoreCard; cardNo++ ) {

        		Foursome foursome = mFoursomes.get(position);
            
        		 if ( cardNo == 1)
        			 availableHoles =  computeAvailableHoles(foursome, 0, 18);
        		 
        		 if ( cardNo == 2)
        			 availableHoles =  computeAvailableHoles(foursome, 21, 38);
        		 
        		 if ( cardNo == 3)
        			 availableHoles =  computeAvailableHoles(foursome, 42, 59);
        		 
        		 
        		 // Each card finds the same table in the inflated layout, so all cards stack in
        		 // one TableLayout.
        		 table = (TableLayout) view.findViewById(R.id.scorecard_item_table);
        		 
        		 boolean alternator = false;
        		 
        		 TableRow topLabelRow = null, valuesRow1 = null, valuesRow2 = null, valuesRow3 = null; 

        		 if ( cardNo == 1)
        		 topLabelRow = buildRow(mDistanceUnits, foursome.tee.yardages, true, true, null, foursome.tee.hole_labels, null, null, alternator, null, 1, 18, cardNo, 0, false, null, null, true);
        		 
        		 
        		 if ( cardNo == 2)
                 topLabelRow = buildRow(mDistanceUnits, foursome.tee.yardages, true, true, null, foursome.tee.hole_labels, null, null, alternator, null, 21, 38, cardNo, 0, false, null, null, true);
        		 
        		 if ( cardNo == 3)
                 topLabelRow = buildRow(mDistanceUnits, foursome.tee.yardages, true, true, null, foursome.tee.hole_labels, null, null, alternator, null, 42, 59, cardNo, 0, false, null, null, true);
        		 
        		 
        		 
        		 table.addView(topLabelRow);             
        		 
                 // The yardage, par and handicap rows pass 1 to 18 on every card, so each card
                 // shows the first 18 tee entries. The handicap row passes showTotals false, so
                 // its OUT and IN cells stay empty.
                 valuesRow1 = buildRow(mDistanceUnits, foursome.tee.yardages, true, true, null, null, null, null, true, null, 1, 18, cardNo, getResources().getColor(R.color.light_gray_ios), false, null, null, false);
                 
                 table.addView(valuesRow1);             	   
            	   
                 //Par row
            	   valuesRow2 = buildRow(mContext.getString(R.string.scorecard_label_par), foursome.tee.pars, true, true, null, null, null, null, false, null, 1, 18, cardNo, getResources().getColor(R.color.light_gray_ios), false, null, null, false);
            	   table.addView(valuesRow2);
            	   
            	   //Handicap row
            	   valuesRow3 = buildRow(mContext.getString(R.string.scorecard_label_handicap), foursome.tee.handicaps, true, false, null, null, null, null, true, null, 1, 18, cardNo, getResources().getColor(R.color.light_gray_ios), false, null, null, false);
            	   table.addView(valuesRow3);  
            	                           
            	   // A white spacer row separates the tee rows from the player rows.
            	   TableRow blankRaw = new TableRow(mContext);
               	   blankRaw.setBackgroundColor(Color.WHITE);
               	   TextView tv = new TextView(mContext);
               	   tv.setText(" ");
               	   blankRaw.addView(tv);
               	  
               	   blankRaw.setPadding(mRowPaddingHoriz, mRowPaddingVert, mRowPaddingHoriz, mRowPaddingVert);
                   table.addView(blankRaw);
            	   
                for ( Player player : foursome.players ) {

                    String playerName = player.name;

                    TableRow playerRaw = null;

                    if ( cardNo == 1) {

                        // Player rows use slots 1 to 18, 22 to 39 or 43 to 60. buildRow reads
                        // score and regime entries at slot minus 1, so these are entries 0 to 17,
                        // 21 to 38 and 42 to 59, the same windows computeAvailableHoles uses.
                        playerRaw = buildRow(playerName, player.scores, true, true, player.scoring_regime_array, null, player.half_handicap_by_hole, player.dots_by_hole, !alternator, player.combined_dots_by_hole, 1, 18, cardNo, 0, true, foursome.tee.pars, player.courseHandicap, false);

                    }

                    if ( cardNo == 2) {

                        playerRaw = buildRow(playerName, player.scores, true, true, player.scoring_regime_array, null, player.half_handicap_by_hole, player.dots_by_hole, !alternator, player.combined_dots_by_hole, 22, 39, cardNo, 0, true, foursome.tee.pars, player.courseHandicap, false);

                    }

                    if ( cardNo == 3) {

                        playerRaw = buildRow(playerName, player.scores, true, true, player.scoring_regime_array, null, player.half_handicap_by_hole, player.dots_by_hole, !alternator, player.combined_dots_by_hole, 43, 60, cardNo, 0, true, foursome.tee.pars, player.courseHandicap, false);

                    }

                    if (!alternator)
                    		playerRaw.setBackgroundResource(R.drawable.row_border);
                    alternator = !alternator;
                    table.addView(playerRaw);

                }

                // With several cards, a spacer row follows each card's player rows.
                if ( noOfScoreCard > 1) {

                    TableRow blank = new TableRow(mContext);
                    TextView tv1 = new TextView(mContext);
                    tv1.setText(" ");
                    blank.addView(tv1);
                   
                   blank.setPadding(mRowPaddingHoriz, mRowPaddingVert, mRowPaddingHoriz, mRowPaddingVert);
                   table.addView(blank);
                   
                }

			}

            // A grey strip closes the table after all cards, and a single card also gets a white
            // spacer row after it.
            LinearLayout botomLine = createBottomLine( getResources().getColor(R.color.light_gray_ios), 5);
            table.addView(botomLine);

            
            if ( noOfScoreCard == 1) {

                TableRow blankRaw = new TableRow(mContext);
                blankRaw.setBackgroundColor(Color.WHITE);
                TextView tv1 = new TextView(mContext);
                tv1.setText(" ");
                blankRaw.addView(tv1);
                blankRaw.setPadding(mRowPaddingHoriz, mRowPaddingVert, mRowPaddingHoriz, mRowPaddingVert);
                table.addView(blankRaw);

            }
            
            try {
            	
            	// The dialog is closed once a card has been built. If it was never shown, the
            	// error is caught and ignored.
            	mProgressDialog.dismiss();
            
            } catch(Exception e) {
            	
            
            }
            
        	return view;
        }

        
		/**
		 * Lists, in ascending order, each index 0 to 17 of the card starting at slot from where at
		 * least one player's regime is "editable". Players with a null regime array add nothing.
		 * The result drives the column collapsing in buildRow.
		 */
		private List<Integer> computeAvailableHoles(Foursome foursome, int from, int to) {

        	// Example: for card 2 (from 21), one player's entry at index 23 is "editable", so
        	// index 2 is listed. Each non-null regime array must have at least from + 18 entries.
        	List<Integer> list = new ArrayList<Integer>();
        	
			for ( int i = 0; i < 18; i++ ) {
				Boolean available = false;
				for (Player player : foursome.players){

					if ( player.scoring_regime_array != null && player.scoring_regime_array[from + i] != null && player.scoring_regime_array[from + i].equals("editable"))
						available = true;
					
				}
				
				if(available)
					list.add(i);

			}
        	
			return list;
        	
		}

		/**
         * Builds an individual row for the Scorecard table.
         * 
         * @param label
         *            The label for the row.
         * @param values
         *            The actual values in integer form so that we have raw access to totals.
         * @param showHoles
         *            When false, only the label is added.
         * @param showTotals
         *            When true, prints the totals for OUT, IN, and TOTAL. This option only
         *            makes sense for Player rows which make use of the raw values.
         * @return A completed TableRow that is ready to be added to a TableLayout.
         */
        private TableRow buildRow(String label, int[] values, boolean showHoles, boolean showTotals, String[] scoringRegimeArray, String[] holeLabels, String[] halfHandicapByHole, String[] dotsByHole, boolean alternator, String[] combinedDots, int from, int to, int cardNo, int rowBackgroundColor, boolean showPlayerTotalRow, int[] pars, String handicap, boolean showLegend) {
            // Create the row
            TableRow row = new TableRow(mContext);
            // The padding is applied to every row: header, tee, player and spacer rows.
            row.setPadding(mRowPaddingHoriz, mRowPaddingVert, mRowPaddingHoriz, mRowPaddingVert);
            
            // Tee and player rows take this branch. The header row passes hole labels and
            // showLegend, and goes to the legend branch instead.
            if ( holeLabels == null && !showLegend) {
            	
            	boolean hasDots = false;
            	
            	// For player rows, i walks the 1-based slots of the card and skips slots whose
            	// regime is "x". If any slot has dot text, the label gets the course handicap in
            	// brackets, such as "Sam (12)".
            	if ( showPlayerTotalRow) {

            		for ( int i = from; i < from+18; i++ ) {

            			if ( scoringRegimeArray == null || !scoringRegimeArray[i - 1].equals("x") ) {

                            ComputeStrokeDots currentFoursomeScoreObj = new ComputeStrokeDots();

                            Boolean containsDots = currentFoursomeScoreObj.getDotAtHole( dotsByHole, halfHandicapByHole, combinedDots, i ).length() > 0;

                            if ( containsDots ) {

                                hasDots =  true;
                                break;

                            }
	
						}
					}
				}


            	TextView labelView;

            	if ( hasDots && showPlayerTotalRow )

            		labelView = createTextView(label +" (" + handicap + ")");
            	else

            		labelView = createTextView(label);
            	
            	labelView.setTypeface(proximaNovaFont);
            	labelView.setTextSize(15);
            	
            	
            	// Every row that is not a player row uses grey text for its label and cells.
            	if (!showPlayerTotalRow)
            		labelView.setTextColor(getResources().getColor(R.color.match_play_gray));

                row.addView(labelView);

                // Gather values if they exist
                boolean hasValues = values != null;

                // A row with an empty label is only its label cell and has no hole columns.
                if (TextUtils.isEmpty(label))
                    return row;

                // Nothing else to show, so just return now.
                if (!showHoles)
                    return row;

                // front sums the nine front cells. Only positive scores and decoded penalty scores
                // are added.
                int front = 0;

                int lastval = from+8;

                for (int hole = from; hole <= lastval; hole++) {

                    // Converts the 1-based slot into a 0-based hole index within its card, used
                    // for dots and par. For example, slot 5 gives 4, slot 22 gives 22 - 18 - 3 - 1
                    // = 0, and slot 43 gives 0.
                    int holesToAdd =  hole / 21;
                    ComputeStrokeDots currentFoursomeScoreObj = new ComputeStrokeDots();
                    int holeToCompute = hole - (holesToAdd * 18) - (holesToAdd * 3) - 1;
                    currentFoursomeScoreObj.getDotAtHole( dotsByHole, halfHandicapByHole, combinedDots, holeToCompute );
                    // The V2 result holds the dots markup at [0] and the fraction markup at [1].
                    // Both are rendered as HTML below.
                    String[] calculatedDots = currentFoursomeScoreObj.getDotAtHoleV2(dotsByHole, halfHandicapByHole, combinedDots, holeToCompute);

                    TextView scoreView = createTextView(null, Gravity.CENTER);
                    String score = " ";
                    int val;

                    boolean haveXImage = false;

                    // A slot past the end of values leaves the score blank. The dot and fraction
                    // texts are still built for it.
                    if (hasValues && values.length >= hole) {

                        val = values[hole - 1];

                        // A hole whose regime is "x" gets an image cell in place of the score
                        // cell: 40 by 40 px on phones, 20 by 20 on tablets. The cell still takes
                        // one column, so the columns stay aligned.
                        if (scoringRegimeArray != null && scoringRegimeArray[hole - 1].equals("x"))   { 

                            ImageView xImg =  new ImageView(mContext);
                            xImg.setImageResource(R.drawable.scoring_regime_x);
                            RelativeLayout rLayout = new RelativeLayout(mContext);
                            RelativeLayout.LayoutParams imgParams;
                            
                            if (!isTablet) {
                                
                                imgParams = new RelativeLayout.LayoutParams(40, 40);

                            } else {
                                
                                imgParams = new RelativeLayout.LayoutParams(20,  20);

                            }

                            imgParams.addRule(RelativeLayout.ALIGN_BOTTOM);
                            imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            imgParams.setMargins(0, 20, 0, 20);
                            rLayout.addView(xImg, imgParams);

                            row.addView(rLayout);
                            haveXImage = true;
                            score = " ";
                        }

                        else if (val == 0) {  
                        	
                        	scoreView.setBackground(getResources().getDrawable(R.drawable.red_circle));
                        	score = "X";
                        }
                        
                        else if (val < -100) {   

                            // A value below -100 is a penalty score whose last two digits are its
                            // strokes. For example, -105 gives 5, is shown as "X5" in red and is
                            // added to front. Values from -100 to -1 match no branch here and stay
                            // blank.
                            val = -val % 100;
                            front += val;
                            score = "X"+Integer.toString(val);
                            
                            scoreView.setBackground(getResources().getDrawable(R.drawable.red_circle));
                        }

                        else if ( val > 0 ) {
                            front += val;
                            
                            //Load Backgrounds      
                            if (  showPlayerTotalRow)  {
                            	
                                // Player rows colour the cell by net score against the par of this
                                // hole. The net score uses the card slot to index the combined
                                // dots.
                                int netscore = computeNetScoreAtHole(hole, val, combinedDots);
                                
                                if ( pars != null ) {

                                	scoreView.setBackground(getColorOfBackground(netscore, pars[holeToCompute]));
                                    
                                }
                            }
                            
                            scoreView.setWidth(75);
                            score = Integer.toString(val);

                        }
                    }

                    // Yardage cells get the fixed column width so that wider numbers do not change
                    // the column sizes.
                    if (label.equals(mDistanceUnits)) {
                    	
                    	scoreView.setWidth(width);
                        
                    }
                    
                    scoreView.setText(score);
                    scoreView.setMaxLines(1); 
                    
                    TextView dots = new TextView(mContext);
                    dots.setTypeface(proximaNovaFont);                        
                    dots.setText(Html.fromHtml(calculatedDots[0]));
                    dots.setTextSize(dotSize);

                    TextView fractions = new TextView(mContext);
                    fractions.setTypeface(proximaNovaFont);
                    
                    fractions.setText(Html.fromHtml(calculatedDots[1]));
                    fractions.setTextSize(fractSize);

                    // Each score cell is a RelativeLayout. The score is centred, and the dot and
                    // fraction texts are placed with margins from measured widths.
                    RelativeLayout rl = new RelativeLayout(scorecardActivity);
                    
                    if (!showPlayerTotalRow)
                		scoreView.setTextColor(getResources().getColor(R.color.match_play_gray));

                    if ( !haveXImage) {
					     
                         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                         scoreView.setLayoutParams(params);
                         params = (RelativeLayout.LayoutParams) scoreView.getLayoutParams();
                         params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                         scoreView.setLayoutParams(params);                        
                         // measure(0, 0) uses UNSPECIFIED specs to get each text's natural width
                         // before layout. The margins below are built from those widths.
                         scoreView.measure(0, 0);
                         dots.measure(0, 0);
                         
                         int layoutWidth = scoreView.getMeasuredWidth();
                         layoutWidth = layoutWidth-tvMargin;                             
                         int layoutWidth2 = dots.getMeasuredWidth();

                 	    // A blank score puts the dots at half the column width, and a bare "X"
                 	    // puts them 30 px further right. Any other score, including "X5", puts
                 	    // them at the score's width minus tvMargin; for example, width 40 and
                 	    // tvMargin 5 put them at 35. Fractions always start right after the dots.
                 	    if (score.equals(" ")) {
                 	    	
                			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                	    	params1.setMargins(width/2, toptv2, 0, 0);
                	    	dots.setLayoutParams(params1);
                		    
                		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                		    params2.setMargins(width/2+layoutWidth2, toptv3, 0, 0);
                			fractions.setLayoutParams(params2);
                	    	 
                	    } else if (score.equals("X")) {

                               RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                       		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                       	    	params1.setMargins(width/2+30, toptv2, 0, 0);
                       	    	dots.setLayoutParams(params1);
                       		    
                       		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                       		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                       		    params2.setMargins(width/2+30+layoutWidth2, toptv3, 0, 0);
                       			fractions.setLayoutParams(params2);                               
                        	   
                           } else {
                 	    	
                			   	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                    	    	params1.setMargins(layoutWidth, toptv2, 0, 0);
                    	    	dots.setLayoutParams(params1);
                    		    
                    		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                    		    params2.setMargins(layoutWidth+layoutWidth2, toptv3, 0, 0);
                    			fractions.setLayoutParams(params2);

                           }

                 	    rl.addView(scoreView);

                         rl.addView(dots);
                         rl.addView(fractions);

                         row.addView(rl);

				    }

                }

                // OUT is empty when front is 0. Otherwise it is front when showTotals is true, and
                // null when it is false.
                TextView outTextView = createTextView(((front==0)? ("") : ((showTotals )? Integer.toString(front) : null)) ,  Gravity.CENTER);
                
                if (!showPlayerTotalRow)
                	outTextView.setTextColor(getResources().getColor(R.color.match_play_gray));
                
                row.addView(outTextView);
                
                int back = 0;

                // The back nine runs from slot from + 9 up to to: slots 10 to 18 on a tee row, and
                // 10 to 18, 31 to 39 or 52 to 60 on a player row.
                int startHole = from + 9;

                int stopHole = to;
                for (int hole = startHole; hole <= stopHole; hole++) {

                    int holesToAdd =  hole / 21;
                
                    ComputeStrokeDots currentFoursomeScoreObj = new ComputeStrokeDots();
                    
                    int holeToCompute = hole - (holesToAdd * 18) - (holesToAdd * 3) - 1;
                    currentFoursomeScoreObj.getDotAtHole( dotsByHole, halfHandicapByHole, combinedDots, holeToCompute );
                    String[] calculatedDots = currentFoursomeScoreObj.getDotAtHoleV2(dotsByHole, halfHandicapByHole, combinedDots, holeToCompute);

                    TextView scoreView = createTextView(null, Gravity.CENTER);
                    String score = " ";
                    int val;

                    boolean haveXImage = false;

                    if (hasValues && values.length >= hole) {

                        val = values[hole - 1];

                        if (scoringRegimeArray != null && scoringRegimeArray[hole - 1].equals("x"))   {

                            ImageView xImg = new ImageView(mContext);
                            xImg.setImageResource(R.drawable.scoring_regime_x);
                            RelativeLayout rLayout = new RelativeLayout(mContext);
                            RelativeLayout.LayoutParams imgParams;
                            
                            if (!isTablet) {
                                
                                imgParams = new RelativeLayout.LayoutParams(40, 40);

                            } else {
                                
                                imgParams = new RelativeLayout.LayoutParams(20, 20);

                            }

                            imgParams.addRule(RelativeLayout.ALIGN_BOTTOM);
                            imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            imgParams.setMargins(0, 20, 0, 20);
                            rLayout.addView(xImg, imgParams);

                            row.addView(rLayout);

                            haveXImage = true;
                            score= " ";

                        } else if (val == 0) {
                        	
                        	scoreView.setBackground(getResources().getDrawable(R.drawable.red_circle));
                        	
                        	score = "X";

                        } else if (val < -100) {   

                            val = -val % 100;

                            back += val;
                            score = "X"+Integer.toString(val);
                            scoreView.setBackground(getResources().getDrawable(R.drawable.red_circle));

                        } else if (val <= 0) {
                            
                        	score = " ";
                        	
                        } else {

                        	//Load Backgrounds            
                            
                            if (  showPlayerTotalRow)  {
                            	
                                int netscore = computeNetScoreAtHole(hole, val, combinedDots);

                                if ( pars != null ) {
                                
                                	scoreView.setBackground(getColorOfBackground(netscore, pars[holeToCompute]));
                                    
                                }
                            }
                        	 
                            back += val;
                            score = Integer.toString(val);
                            
                        }
                        
                    }

                    scoreView.setText(score);
                    
                    if (label.equals(mDistanceUnits)) {

                    	scoreView.setWidth(width);
                        
                    }
                    
                    scoreView.setMaxLines(1);                        

                    TextView dots = new TextView(mContext);  
                    dots.setTypeface(proximaNovaFont);                        
                    dots.setText(Html.fromHtml(calculatedDots[0]));
                    dots.setTextSize(dotSize);

                    TextView fractions = new TextView(mContext);
                    fractions.setTypeface(proximaNovaFont);
                    
                    fractions.setText(Html.fromHtml(calculatedDots[1]));
                    fractions.setTextSize(fractSize);

                    RelativeLayout rl = new RelativeLayout(scorecardActivity);
                    
                    if (!showPlayerTotalRow)
                		scoreView.setTextColor(getResources().getColor(R.color.match_play_gray));
                    
                    
                    if ( !haveXImage) {

                         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                         scoreView.setLayoutParams(params);
                         params = (RelativeLayout.LayoutParams) scoreView.getLayoutParams();
                         params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                         scoreView.setLayoutParams(params);                        
                         scoreView.measure(0, 0);
                         dots.measure(0, 0);
                         
                         int layoutWidth = scoreView.getMeasuredWidth();
                         layoutWidth = layoutWidth-tvMargin;                             
                         int layoutWidth2 = dots.getMeasuredWidth();
                         
                         if (score.equals(" ")) {

               			   	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                   		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                   	    	params1.setMargins(width/2, toptv2, 0, 0);
                   	    	dots.setLayoutParams(params1);
                   		    
                   		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                   		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                   		    params2.setMargins(width/2+layoutWidth2, toptv3, 0, 0);
                   			fractions.setLayoutParams(params2);

                          } else if (score.equals("X")) {

                               RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                       		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                       	    	params1.setMargins(width/2+30, toptv2, 0, 0);
                       	    	dots.setLayoutParams(params1);
                       		    
                       		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                       		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                       		    params2.setMargins(width/2+30+layoutWidth2, toptv3, 0, 0);
                       			fractions.setLayoutParams(params2);                               
                        	   
                           } else {
                    	    	
                   			   	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                       		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                       	    	params1.setMargins(layoutWidth, toptv2, 0, 0);
                       	    	dots.setLayoutParams(params1);
                       		    
                       		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                       		            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                   
                       		    params2.setMargins(layoutWidth+layoutWidth2, toptv3, 0, 0);
                       			fractions.setLayoutParams(params2);

                              }

                 	    rl.addView(scoreView);
                         rl.addView(dots);
                         rl.addView(fractions);

                         row.addView(rl);

				    }
                }
                
                // IN is empty when back is 0, and is shown only when showTotals is set and values
                // exist.
                TextView totalTextView = createTextView(((back==0)? ("") : ((showTotals && hasValues )? Integer.toString(back) : null)) ,  Gravity.CENTER);
                
                if (!showPlayerTotalRow)
                	totalTextView.setTextColor(getResources().getColor(R.color.match_play_gray));
                
                row.addView( totalTextView );

                final int div = 1;

                // The total cell shows front plus back when that sum is positive. If any entry in
                // the whole values array is a penalty below -100, it is left blank. A zero sum
                // gives an empty cell, and a negative sum gives a red "x".
                if ( hasValues && (front + back)/div > 0 ) {
                    boolean penelty = false;
                    for (int i = 0; i < values.length; i++) {

                        if ( values[i] < -100 ) {
                            penelty = true;
                        }

                    }

                    String itsVal = null;

                    //Only to show totals for player raw.
                    if ( showTotals && hasValues )
                        itsVal = Integer.toString((front + back)/div);

                    if ( penelty ) 
                        itsVal = null;

                    TextView totalTextView_ = createTextView(itsVal   , Gravity.CENTER);
                    
                    if (!showPlayerTotalRow)
                    	totalTextView_.setTextColor(getResources().getColor(R.color.match_play_gray));
                    
                    row.addView(totalTextView_);

                }

                else if ( (front + back)/div == 0 ) {

                    row.addView(createTextView(null,  Gravity.CENTER ));

                }
                else {

                    row.addView(createTextView("x",  Gravity.CENTER ));
                               
                }

                // Column collapsing applies to the whole table, not just this row. The front block
                // (holes 1-9 plus OUT) shows only when the first available hole index is 0.
                // An empty availableHoles shows every column.
                if ( availableHoles.isEmpty() || availableHoles.get(0) == 0) {
                	
                	table.setColumnCollapsed(1, false);
                	table.setColumnCollapsed(2, false);
                	table.setColumnCollapsed(3, false);
                	table.setColumnCollapsed(4, false);
                	table.setColumnCollapsed(5, false);
                	table.setColumnCollapsed(6, false);
                	table.setColumnCollapsed(7, false);
                	table.setColumnCollapsed(8, false);
                	table.setColumnCollapsed(9, false);
                	table.setColumnCollapsed(10, false);
                    }
                    else {
                    	
                    	table.setColumnCollapsed(1, true);
                    	table.setColumnCollapsed(2, true);
                    	table.setColumnCollapsed(3, true);
                    	table.setColumnCollapsed(4, true);
                    	table.setColumnCollapsed(5, true);
                    	table.setColumnCollapsed(6, true);
                    	table.setColumnCollapsed(7, true);
                    	table.setColumnCollapsed(8, true);
                    	table.setColumnCollapsed(9, true);
                    	table.setColumnCollapsed(10, true);
                    	
                    }
                
                
                // Examples: [0..8] shows holes 1 to 9 and collapses the back block and then OUT.
                // [9..17] collapses the front block and then IN. [0..17] shows every column. [2,
                // 3] leaves only the label and the total.
                if ( availableHoles.isEmpty() || availableHoles.get(0) == 9 || (availableHoles.get(0) == 0 && availableHoles.get(availableHoles.size()-1) == 17)) {
                	
                    	table.setColumnCollapsed(11, false);
                    	table.setColumnCollapsed(12, false);
                    	table.setColumnCollapsed(13, false);
                    	table.setColumnCollapsed(14, false);
                    	table.setColumnCollapsed(15, false);
                    	table.setColumnCollapsed(16, false);
                    	table.setColumnCollapsed(17, false);
                    	table.setColumnCollapsed(18, false);
                        	table.setColumnCollapsed(19, false);
                        	table.setColumnCollapsed(20, false);
                        }
                        else {
                        	
                        	table.setColumnCollapsed(11, true);
                        	table.setColumnCollapsed(12, true);
                        	table.setColumnCollapsed(13, true);
                        	table.setColumnCollapsed(14, true);
                        	table.setColumnCollapsed(15, true);
                        	table.setColumnCollapsed(16, true);
                        	table.setColumnCollapsed(17, true);
                        	table.setColumnCollapsed(18, true);
                        	table.setColumnCollapsed(19, true);
                        	table.setColumnCollapsed(20, true);
                        	
                        }
                  
                  if ( !availableHoles.isEmpty() && availableHoles.get(0) == 9) 
                    	table.setColumnCollapsed(20, true);
                    
                  if (!availableHoles.isEmpty() && availableHoles.get(0) == 0 && availableHoles.get(availableHoles.size()-1) == 8)
                    	table.setColumnCollapsed(10, true);

            } else {

                // Legend branch: the header row starts with a legend cell. Its title view opens a
                // hidden legend spinner, and the rest of the row holds hole numbers and the OUT,
                // IN and total headings.
                LinearLayout legendWrapper = new LinearLayout(mContext);
                
                RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, labelWidth);
                parm.addRule(RelativeLayout.LEFT_OF);

                TextView tv1 = new TextView(mContext);
                tv1.setTextAppearance(mContext, R.style.Scorecard);
                tv1.setText(getString(R.string.legend));
                tv1.setTextColor(Color.BLACK);
                tv1.setBackgroundColor(Color.WHITE);
                
                tv1.setTypeface(proximaNovaFontBold);
                
    	        /*  Adding a spinner on the left to expand to the right */
    	         LinearLayout ents = (LinearLayout) LinearLayout.inflate(mContext, R.layout.item_scorecards_legend_title, null);
    	         
                tv1.setWidth(labelWidth);
                final ScorecardsLegendSpinner spinner = new ScorecardsLegendSpinner(mContext, ents);

                // Opening the spinner hides the title view.
                spinner.setSpinnerEventsListener(new ScorecardsLegendSpinner.OnSpinnerEventsListener() {

					@Override
					public void onSpinnerOpened(Spinner spinner) {
						
						ents.setVisibility(View.GONE);
						
					}

					@Override
					public void onSpinnerClosed(Spinner spinner) {
						
					}
				});
                
                spinner.setDropDownWidth(700);
                spinner.setBackgroundColor(getResources().getColor(R.color.dashboard));


                // items and icon are parallel arrays and are paired by index, giving six legend
                // entries from eagle down to scores that cannot be added.
                final String [] items = new String[]{getString(R.string.eagle_or_better), getString(R.string.birdie_text), getString(R.string.par_text), getString(R.string.bogey_text), getString(R.string.double_bogey_or_warse), getString(R.string.cannot_add_scores)};
                final Integer[] icon = new Integer[]{R.drawable.eagle_circle, R.drawable.birdie_circle, R.drawable.par_circle_border, R.drawable.bogey_circle, R.drawable.double_bogey_circle, R.drawable.cannot_add_scores_circle};

                List<ScorecardLegendItem> list = new ArrayList<ScorecardLegendItem>();
                
                for(int i=0; i<items.length; i++) {
                	
                	list.add(new ScorecardLegendItem(items[i], icon[i]));
                	
                }
                
                spinner.setAdapter(new ScorecardLegendAdapter(scorecardActivity, R.layout.scorecards_legend_item, R.id.title, list));
                spinner.setVisibility(View.GONE); 
                
                // The spinner stays GONE until the title is tapped; then it is shown and opened.
                ents.setOnClickListener(new OnClickListener() {
                	
					@Override
					public void onClick(View view) {
						spinner.setVisibility(View.VISIBLE);
						spinner.performClick();
					}
				});

                legendWrapper.addView(ents, new RelativeLayout.LayoutParams( labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        
                // The spinner sits under the title at legend width with a height of 10 px.
                legendWrapper.addView(spinner, new RelativeLayout.LayoutParams( labelWidth, 10));
                
                row.addView(legendWrapper);


                /* Appending hole numbers */
                for (int i = from; i <= from+8; i++) {
                	
                	int holesToAdd =  i / 21;

                    String holeVal = "";
                    // holePos is the 1-based index into the card's labels. For example, slots 21
                    // and 29 on card 2 give 1 and 9, and slot 42 on card 3 gives 1.
                    int holePos = holesToAdd > 0 ? (i-(holesToAdd*(21))+1)  : i;

                    if (holeLabels != null) holeVal = holeLabels[holePos-1].replace("\"", "");
                    else holeVal = String.valueOf(holePos);
                    
                    
                     // On later cards a numeric label is replaced by a running hole number, slot -
                     // 3k + 1. For example, slot 21 shows 19, slot 29 shows 27 and slot 42 shows
                     // 37, while a label that is not numeric is kept.
                     if ( holesToAdd > 0 && TextUtils.isDigitsOnly(holeVal)) 
                    	 holeVal =  String.valueOf( i - (holesToAdd * (3))+1 ) ;

                    	 TextView c1 = createTextView(holeVal, Gravity.CENTER);
                         c1.setTypeface(proximaNovaFontBold);
                         
                         c1.setWidth(width);
                         c1.setTextColor(Color.WHITE);
                         row.addView(c1);

                }
                
                
                
                // The OUT heading sits after the nine front hole numbers, matching column 10 of
                // the data rows.
                TextView c1 = createTextView(getString(R.string.out), Gravity.CENTER);
                c1.setTypeface(proximaNovaFontBold);
                c1.setTextColor(Color.WHITE);
                c1.setWidth(width);

                row.addView(c1);

                /* Appending hole number again to show on back or in separately */

                for (int i = from+9; i <= to; i++) {
                	
                	int holesToAdd =  i / 21;

                	String holeVal = "";
                    int holePos = holesToAdd > 0 ? (i-(holesToAdd*(21))+1)  : i;
                    
                    // Back-nine labels work the same way. The quotes left by changeCursor are
                    // stripped before a label is shown.
                    if (holeLabels != null) holeVal = holeLabels[holePos-1].replace("\"", "");
                    else holeVal = String.valueOf(holePos);
                    
                    
                     if ( holesToAdd > 0 && TextUtils.isDigitsOnly(holeVal)) 
                    	 holeVal =  String.valueOf( i - (holesToAdd * (3))+1 ) ;

                    	 TextView c1_ = createTextView(holeVal, Gravity.CENTER);
                    	 c1_.setTypeface(proximaNovaFontBold);
                         c1_.setWidth(width);
                         c1_.setTextColor(Color.WHITE);
                         row.addView(c1_);

                }
                
                TextView c_ = createTextView(getString(R.string.in), Gravity.CENTER);
                c_.setTypeface(proximaNovaFontBold);
                c_.setTextColor(Color.WHITE);
                c_.setWidth(width);

                row.addView(c_);


                TextView c2 = createTextView(getString(R.string.tvTotalScoreTotal), Gravity.CENTER);
                c2.setTypeface(proximaNovaFontBold);
                c2.setWidth(width);
                c2.setTextColor(Color.WHITE);
                c2.setMaxLines(1);
                row.addView(c2);

            }
            
            
            // row_border2 is the default background. The header takes the dashboard colour, and a
            // row given rowBackgroundColor takes that colour.
            row.setBackgroundResource(R.drawable.row_border2);


            if (holeLabels != null || showLegend)
            	row.setBackgroundColor(getResources().getColor(R.color.dashboard));
            
            if (rowBackgroundColor != 0) {

                row.setBackgroundColor(rowBackgroundColor);

            	// This separator is added to the table before the caller adds the returned row, so
            	// it sits just above that row. The grey line for player rows below is placed the
            	// same way.
            	LinearLayout  bottomLine = createBottomLine(Color.WHITE, 5);
            	table.addView(bottomLine);
            	
            }

            
            if (showPlayerTotalRow){

            	LinearLayout bottomLine = createBottomLine(getResources().getColor(R.color.light_gray_ios), 5);
            	table.addView(bottomLine);
            	
	       }
            	
           
            return row;
        }

        /**
         * Net score is the gross score minus the dot value at the 1-based slot, truncated, so
         * "1.5" counts as 1. Slots beyond the dots array, or a null dots array, count as 0.
         * Only a positive score is reduced. Example: score 5 with dots "2" gives 3; score 2 with
         * dots "3" gives -1, which is raised to 1.
         */
        private int computeNetScoreAtHole(int hole, int score, String[] dots) {
        	
        	  // A non-numeric dots entry makes Double.parseDouble throw a NumberFormatException,
        	  // which is not caught here. The hole argument is the card slot, so slot 22 reads
        	  // dots[21].
        	  int dotsVal = dots != null && dots.length >= hole ? (int) Double.parseDouble(dots[hole-1]) : 0;

        	  int netScore = score;
			
        	  if ((dotsVal > 0 && score > 0) || (score > 0)) 
                  netScore = score - dotsVal;
              
        	  // A played hole never shows a net score below 1.
        	  if ( score > 0 && netScore <= 0 ) 
                  netScore = 1;
        	  
        	  return netScore;
		}

        @SuppressWarnings("deprecation")
		private Drawable getColorOfBackground( int netScore, int par ) {

            // Example for par 4: a net score of 6 or more gives double bogey, 5 bogey, 3 birdie, 1
            // or 2 eagle, and 4 par. A net score of 0 or less falls through to the par circle.
            // With par 3, a net score of 1 already counts as eagle.
            if ( netScore >= par+2 )
            	
                return getResources().getDrawable(R.drawable.double_bogey_circle);
            
            else if ( netScore == par+1 )
            	
                return getResources().getDrawable(R.drawable.bogey_circle);
            
            else if ( netScore == par-1 )
            	
                return getResources().getDrawable(R.drawable.birdie_circle);
            
            else if ( netScore > 0 && netScore <= par-2 )
            	
                return getResources().getDrawable(R.drawable.eagle_circle);
            
            else if ( netScore == par )
            	
                return getResources().getDrawable(R.drawable.par_circle);
            
            else
                return getResources().getDrawable(R.drawable.par_circle);

        }
        
        private TextView createTextView(String text) {
            TextView textView = new TextView(mContext);
            textView.setTextAppearance(mContext, R.style.Scorecard);
            textView.setText(text);
            textView.setTypeface(proximaNovaFont);
            
            // A cell whose text is exactly "x" is drawn in the status red colour; the total column
            // uses this for a negative sum.
            if ( text != null && text.equals("x"))
            	textView.setTextColor(getResources().getColor(R.color.status_red));
            
            
            return textView;
        }

        private TextView createTextView(String text, int gravity) {
            TextView textView = createTextView(text);
            textView.setGravity(gravity);
            return textView;
        }

        
        private LinearLayout createBottomLine(int border, int height) {
        	
             // Builds a 5-pixel, full-width coloured strip. It is added to the table as a
             // separator between rows.
             LinearLayout layout = new LinearLayout(mContext);
             LinearLayout.LayoutParams layoutParams =
                     new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
             layout.setLayoutParams(layoutParams);
             layout.setOrientation(LinearLayout.VERTICAL);
             layout.setBackgroundColor(border);
             
             return layout;
        }
        
        
    }

    
}
