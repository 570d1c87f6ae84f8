/*
 * Lists the foursomes of one round for a scoring station and opens score entry for the one tapped.
 * onCreate reads the round id, league colour and skill flags from the Intent, then getFoursomes
 * sets up FoursomeViewModel and observes its LiveData, which fills the RecyclerView adapter and
 * clears the loading indicators. Pull-to-refresh and the initial load both go through
 * callFoursomes, and the SearchView filters through the adapter's query. The adapter calls back
 * onItemClickListener to start EnterScores with the same extras, and setFoursomeStatus to pick a
 * coloured status circle from the latest list.
 */
package com.alrilio.android.leaguegenius.ui.dcp_station;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.adapter.FoursomeRecyclerViewAdapter;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.interfaces.FoursomeRecyclerViewInterface;
import com.alrilio.android.leaguegenius.model.RetrofitFoursome;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;
import com.alrilio.android.leaguegenius.viewmodel.FoursomeViewModel;

import java.util.ArrayList;

public class FoursomeListDCP extends AppCompatActivity implements SearchView.OnQueryTextListener, FoursomeRecyclerViewInterface {
    private RecyclerView recyclerView;
    private FoursomeRecyclerViewAdapter mAdapter;
    private SearchView searchView;
    private TextView backArrow;
    private TextView lastRefreshDate;
    private TextView resultsBtn;
    private SwipeRefreshLayout swipeToRefresh;
    private ProgressDialog mProgressDialog;
    /**
     * Defaults to 0 when the extra is missing; it is used in the leaderboard URL and passed on to
     * EnterScores.
     */
    private long mRoundId;
    private int mLeagueColor;
    private FoursomeViewModel mFoursomeViewModel;
    private boolean id_dcp;
    private String dcp_type;
    private TextView titleTV;
    private boolean dcp_skill_chip;
    private boolean dcp_skill_drive;
    private boolean dcp_skill_putt;
    private String mRoundName;
    /**
     * Null until the observer first fires; setFoursomeStatus indexes it by adapter position.
     */
    private ArrayList<RetrofitFoursome> mFoursomes;

    /**
     * Keys that onClickListener switches on to pick the button's behaviour.
     */
    private final String ACTION_GO_TO_RESULTS = "go_to_results";
    private final String ACTION_EXIT_ACTIVITY = "exit";
    private final String SS_ROUND_NAME = "round_name";

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already created the view model, so each resume, including a return from
        // EnterScores, asks it for the saved foursomes.
        mFoursomeViewModel.getSavedFoursomes();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcp_foursome_list);
        getSupportActionBar().hide();

        // The same round id key is passed on to EnterScores in onItemClickListener.
        mRoundId = getIntent().getLongExtra("com.golfgenius.android.leaguegenius.extra.round_id", 0);
        mLeagueColor = getIntent().getIntExtra("league_color", 0);
        id_dcp = getIntent().getBooleanExtra("id_dcp", false);
        dcp_type = getIntent().getStringExtra("dcp_type");
        dcp_skill_chip = getIntent().getBooleanExtra("dcp_skill_chip", false);
        dcp_skill_putt = getIntent().getBooleanExtra("dcp_skill_putt", false);
        dcp_skill_drive = getIntent().getBooleanExtra("dcp_skill_drive", false);
        mRoundName = getIntent().getStringExtra(SS_ROUND_NAME);

        // Font asset used to draw the back arrow as a text glyph.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow = findViewById(R.id.back_image);
        searchView = findViewById(R.id.searchFoursome);
        recyclerView = findViewById(R.id.recycler_view);
        swipeToRefresh = findViewById(R.id.swipe_to_refresh);
        resultsBtn = findViewById(R.id.results_tv);

        backArrow.setTypeface(font);
        backArrow.setTextColor(mLeagueColor);
        resultsBtn.setTextColor(mLeagueColor);
        lastRefreshDate = findViewById(R.id.refresh_date);
        titleTV = findViewById(R.id.title);
        titleTV.setText(mRoundName);

        backArrow.setOnClickListener(onClickListener(ACTION_EXIT_ACTIVITY));
        resultsBtn.setOnClickListener(onClickListener(ACTION_GO_TO_RESULTS));

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callFoursomes();
            }
        });
        // The refresh listener registered above calls callFoursomes, which needs the view model
        // that getFoursomes creates.
        getFoursomes();
        setSearchView();
    }

    private View.OnClickListener onClickListener(String action){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default case falls in with exit, so any unknown action just finishes the
                // activity.
                switch (action){
                    case ACTION_EXIT_ACTIVITY:
                    default:
                        finish();
                        break;
                    case ACTION_GO_TO_RESULTS:
                        Intent intent = new Intent(FoursomeListDCP.this, WebActivity.class);
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.results_txt));
                        intent.putExtra("scoringStation", "true");
                        intent.putExtra("leagueColor", mLeagueColor);
                        // The leaderboard URL template is filled in with the round id.
                        String webUrl = String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId);
                        intent.setData(Uri.parse(webUrl));
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void getFoursomes(){
        // Indeterminate and not cancelable, so the dialog stays up until the observer receives a
        // list and dismisses it.
        mProgressDialog = ProgressDialog.show(this, null,
           getString(R.string.loading_foursomes), true, false);
        String baseUrl = GeniusApi.getRecentSessionCookie(this);

        mFoursomeViewModel = new ViewModelProvider(this).get(FoursomeViewModel.class);
        // init receives the round id as text and the value from getRecentSessionCookie, in that
        // order, before callFoursomes uses the view model.
        mFoursomeViewModel.init(this, String.valueOf(mRoundId), baseUrl);

        // The adapter starts with an empty list, and the observer later supplies the foursomes.
        mAdapter = new FoursomeRecyclerViewAdapter(this, new ArrayList<>(), mLeagueColor);
        recyclerView.setAdapter(mAdapter);
        callFoursomes();

        // LiveData hands an active observer its latest value, so a list set before this
        // registration is still delivered.
        mFoursomeViewModel.getFoursomes().observe(this, new Observer<ArrayList<RetrofitFoursome>>() {
            @Override
            public void onChanged(ArrayList<RetrofitFoursome> foursomeList) {
                mFoursomes = foursomeList;
                mAdapter.setFoursomes(foursomeList);
                mAdapter.notifyDataSetChanged();
                mProgressDialog.dismiss();
                // Each emission also ends any pull-to-refresh animation.
                swipeToRefresh.setRefreshing(false);
            }
        });
    }

    private void callFoursomes(){
        // The timestamp marks when the request was made, not when the data arrives.
        lastRefreshDate.setText(getString(R.string.last_updated_txt) + " " + FoursomeListScoringVerificationActivity.convertDate());
        mFoursomeViewModel.callFoursomes();
    }

    private void setSearchView(){
        // Finds the platform's search button by resource name, so that a tap anywhere on the
        // SearchView opens it.
        int id = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView magnifyImageView = searchView.findViewById(id);
        searchView.setOnClickListener(new View.OnClickListener() { //open searchview when clicking anywhere
            @Override
            public void onClick(View v) {
                magnifyImageView.performClick();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The menu is inflated, but the query listener below goes on the SearchView from the
        // layout.
        getMenuInflater().inflate(R.menu.activity_foursomes_ss, menu); //inflate search menu

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }
        searchView.setOnQueryTextListener(this);
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        search(query);
        return false;
    }

    /**
     * Sets the adapter's query and redraws the whole list.
     */
    public void search(String query){
        mAdapter.setSearchQuery(query);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent(FoursomeListDCP.this, EnterScores.class);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
        intent.putExtra("foursome_position", position);
        intent.putExtra("league_color", mLeagueColor);
        intent.putExtra("id_dcp", id_dcp);
        intent.putExtra("dcp_type", dcp_type);
        intent.putExtra("dcp_skill_chip", dcp_skill_chip);
        intent.putExtra("dcp_skill_putt", dcp_skill_putt);
        intent.putExtra("dcp_skill_drive", dcp_skill_drive);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void setFoursomeStatus(ImageView statusImageView, int position) {
        RetrofitFoursome retrofitFoursome = mFoursomes.get(position);
        String status = retrofitFoursome.getFoursome().computeStatusDCP(dcp_type, dcp_skill_drive, dcp_skill_chip, dcp_skill_putt);
        switch(status){
            case "C":
                statusImageView.setBackground(getResources().getDrawable(R.drawable.green_status_circle));
                break;
            case "P":
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_status_circle);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                BitmapDrawable icon = new BitmapDrawable(getResources(), scaledBitmap);
                statusImageView.setBackground(icon);
                break;
            case "E":
                statusImageView.setBackground(getResources().getDrawable(R.drawable.gray_status_circle));
                break;
        }
    }
}
