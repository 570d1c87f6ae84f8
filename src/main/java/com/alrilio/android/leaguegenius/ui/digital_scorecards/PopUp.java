/*
 * Shows a small popup whose content is picked from launch extras: a scorecard colour legend, a
 * message with a continue button, a marker-certification form with an ID field, or a plain
 * message. In certification mode the continue button sends a sign request to GeniusService through
 * startGeniusTask, and onServiceResult handles the reply. On start it shows a progress dialog. On
 * finish it either marks players in the shared FoursomeHandler foursome as signed and returns the
 * player position to the caller, or shows the error text from SignAsMarker. The legend modes fill
 * mLegends before LegendAdapter, which reads that list directly, is attached. The window is sized
 * last: tall and bottom-aligned for signing, 80% wide and centred otherwise.
 */
package com.alrilio.android.leaguegenius.ui.digital_scorecards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.SignAsMarker;
import com.alrilio.android.leaguegenius.model.DigitalScorecardPlayer;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.utils.ScorecardLegendItem;

import java.util.ArrayList;

/**
 * The mode is chosen once in onCreate, checked in the order show_legend, continue_button,
 * sign_as_marker; a later flag is ignored when an earlier one is set.
 */
public class PopUp extends GeniusActivity {
    private TextView message,lastRefresh,legendTitle,signMessage,errorMessage;
    private EditText editText;
    private LinearLayout popUpView,legendView,messageView;
    private Button continueBtn;
    private ImageView closeBtn;
    private ListView listView;
    /**
     * These flags default to false when their extra is absent. sign_as_marker also decides what
     * the continue button does and how the window is sized.
     */
    private boolean showContinueButton;
    private boolean showLegend;
    private boolean sign_as_marker;
    private boolean comesFromSummary;
    private String last_refresh;
    /**
     * Rows behind LegendAdapter; each compute method clears it first, so refilling never
     * duplicates rows.
     */
    private ArrayList<ScorecardLegendItem> mLegends = new ArrayList<ScorecardLegendItem>();
    /**
     * Set only when a task-start result meets the condition in onServiceResult; dismissed when the
     * task finishes or fails.
     */
    private ProgressDialog mProgressDialog;
    private LegendAdapter mAdapter;
    /**
     * Handed to the base activity through getServiceClientTag.
     */
    private static final String SERVICE_CLIENT_TAG = "digital_scorecards_pop_up_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, or every lookup returns null.
        setContentView(R.layout.pop_up_message_activity);
        getSupportActionBar().hide();

        message = findViewById(R.id.message);
        popUpView = findViewById(R.id.pop_up_view);
        continueBtn = findViewById(R.id.continue_btn);
        legendView = findViewById(R.id.legend_view);
        closeBtn = findViewById(R.id.close);
        listView = findViewById(R.id.list_view);
        messageView = findViewById(R.id.mesaage_view);
        legendTitle = findViewById(R.id.legend);
        signMessage = findViewById(R.id.sign_message);
        editText = findViewById(R.id.player_ggid);
        errorMessage = findViewById(R.id.error_message);
        lastRefresh = findViewById(R.id.last_refreshed_time);

        // May be null when the extra is missing; the text views then show no text.
        String pupUpMessage = getIntent().getStringExtra("message");
        showContinueButton = getIntent().getBooleanExtra("continue_button", false);
        showLegend = getIntent().getBooleanExtra("show_legend", false);
        sign_as_marker = getIntent().getBooleanExtra("sign_as_marker", false);
        last_refresh = getIntent().getStringExtra("last_refresh");
        comesFromSummary = getIntent().getBooleanExtra("comes_from_summary", false);

        // The layout's background must be a GradientDrawable, or this cast throws
        // ClassCastException. A zero-width stroke removes the border; sign mode later raises the
        // 20px corner radius to 120.
        Drawable drawable = popUpView.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        gradientDrawable.setStroke(0, 0);
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        gradientDrawable.setCornerRadius(20);

        closeBtn.setOnClickListener(onClickListener("close"));
        continueBtn.setOnClickListener(onClickListener("continue"));

        if (showLegend) {
            lastRefresh.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            legendView.setVisibility(View.VISIBLE);
            // The summary legend has five rows with no conflict entry; the scorecard legend has
            // six.
            if (comesFromSummary) {
                computeSummaryLegendArray();
            }
            else {
                computeLegendArray();
            }
            // Created only after mLegends is filled, because getCount and getView read that list
            // rather than the adapter's own storage.
            mAdapter = new LegendAdapter(this);
            listView.setAdapter(mAdapter);
            if (last_refresh != null) {
                lastRefresh.setText(getString(R.string.last_refresh_at) + last_refresh);
            }
            else {
                // INVISIBLE still takes up layout space; the new WRAP_CONTENT params with zero
                // margins keep the gap around the empty label to its own size.
                lastRefresh.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                lastRefresh.setLayoutParams(layoutParams);
            }
        }
        else if (showContinueButton){
            message.setText(pupUpMessage);
            continueBtn.setVisibility(View.VISIBLE);
            message.setTextColor(getResources().getColor(R.color.digital_scorecard_light_blue));
        }
        else if (sign_as_marker) {
            messageView.setVisibility(View.GONE);
            legendTitle.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
            continueBtn.setVisibility(View.VISIBLE);
            legendView.setVisibility(View.VISIBLE);
            signMessage.setVisibility(View.VISIBLE);
            continueBtn.setText(getString(R.string.certify_text));
            signMessage.setTextColor(getResources().getColor(R.color.digital_scorecard_light_blue));
            signMessage.setText(pupUpMessage);
            addBorder(editText);
            // Forces the soft keyboard open so the ID can be typed at once.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            gradientDrawable.setCornerRadius(120);
        }
        else {
            message.setText(pupUpMessage);
        }

        // Registered in every mode, though the field is only made visible in sign mode.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uppercases input as it is typed. setText fires afterTextChanged again, but by
                // then the text already equals its uppercase form, so the recursion stops after
                // one pass. For example, "ab1" becomes "AB1". The cursor is then moved to the end,
                // because setText resets the selection.
                String text = editable.toString();
                if (!text.equals(text.toUpperCase())) {
                    String text_capitalized = text.toUpperCase();
                    editText.setText(text_capitalized);
                    editText.setSelection(editText.length());
                }
            }
        });

        // The continue button's background must also be a GradientDrawable for this cast to
        // succeed.
        GradientDrawable gradientDrawable1 = (GradientDrawable) continueBtn.getBackground();
        gradientDrawable1.setColor(getResources().getColor(R.color.digital_scorecard_light_blue));

        // On a 1080x2000 display, sign mode gives 1080 wide by 1800 tall at the bottom. Other
        // modes give 864 wide with wrap-content height, centred.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int width = dm.widthPixels;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (sign_as_marker) {
            height = (int) (dm.heightPixels * 0.9);
            params.gravity = Gravity.BOTTOM;
        }
        else {
            width = (int) (width * 0.8);
            params.gravity = Gravity.CENTER;
        }

        getWindow().setLayout(width, height);
    }

    /**
     * White fill with a 1px black stroke. API 16 and later use setBackground; older versions use
     * the deprecated setBackgroundDrawable.
     */
    private void addBorder(View view) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xFFFFFFFF);
        gd.setStroke(1, 0xFF000000);
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(gd);
        }
        else {
            view.setBackground(gd);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Android calls this only for configuration changes the activity is declared to handle
        // itself. Each hardware-keyboard change shows a short toast.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
        }
        else if( newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Titles and images are parallel arrays and must stay in the same order. The loop runs to
     * title.length, so a shorter images array would throw ArrayIndexOutOfBoundsException.
     */
    private void computeLegendArray() {
        String[] title = new String[] { getString(R.string.eagle_or_better),
                getString(R.string.birdie_text),
                getString(R.string.par_text),
                getString(R.string.bogey_text),
                getString(R.string.double_bogey_or_warse),
                getString(R.string.conflict_text),
        };

        Integer[] images = new Integer[]{ R.drawable.digital_scorecard_legend_eagle_better,
                R.drawable.digital_scorecard_legend_birdie,
                R.drawable.digital_scorecard_legend_par,
                R.drawable.digital_scorecard_legend_bogey,
                R.drawable.digital_scorecard_legend_double_bogey_worse,
                R.drawable.digital_scorecard_legend_conflict
        };

        mLegends.clear();
        for (int i = 0; i < title.length; i++) {
            ScorecardLegendItem legend = new ScorecardLegendItem(title[i], images[i]);
            mLegends.add(legend);
        }
    }

    /**
     * Same as computeLegendArray without the conflict row; both arrays have five entries.
     */
    private void computeSummaryLegendArray() {
        String[] title = new String[] { getString(R.string.eagle_or_better),
                getString(R.string.birdie_text),
                getString(R.string.par_text),
                getString(R.string.bogey_text),
                getString(R.string.double_bogey_or_warse)
        };

        Integer[] images = new Integer[]{ R.drawable.digital_scorecard_legend_eagle_better,
                R.drawable.digital_scorecard_legend_birdie,
                R.drawable.digital_scorecard_legend_par,
                R.drawable.digital_scorecard_legend_bogey,
                R.drawable.digital_scorecard_legend_double_bogey_worse,
        };

        mLegends.clear();
        for (int i = 0; i < title.length; i++) {
            ScorecardLegendItem legend = new ScorecardLegendItem(title[i], images[i]);
            mLegends.add(legend);
        }
    }

    /**
     * Bypasses ArrayAdapter's internal list: the count and each row come from the outer activity's
     * mLegends.
     */
    private class LegendAdapter extends ArrayAdapter<String> {
        private Context mContext;

        public LegendAdapter(Context context) {
            super(context, R.layout.scorecards_legend_item);
            mContext = context;
        }

        @Override
        public int getCount() {
            return mLegends.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This fresh holder is used only on first inflation. A recycled view gives back the
            // holder stored in its tag, so findViewById is not repeated.
            ViewHolder holder = new ViewHolder();

            if(convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scorecards_legend_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Padding and text size are set again on every bind, so recycled rows look the same as
            // new ones.
            holder.title.setText(mLegends.get(position).getTitle());
            holder.title.setPadding(20, 0, 0, 0);
            holder.title.setTextSize(16);
            holder.icon.setBackground(getResources().getDrawable(mLegends.get(position).getImageId()));

            return convertView;
        }
    }

    static class ViewHolder {
        TextView title;
        ImageView icon;
    }

    /**
     * round_id is 0 when the launch extra is absent. marker_id comes from the shared
     * FoursomeHandler foursome, which must be set before continue is tapped, or this throws
     * NullPointerException.
     */
    private void signAsMarker(String action_type, ArrayList<String> playerIds, String player_ggid) {
        Intent serviceIntent = new Intent(PopUp.this, GeniusService.class);
        serviceIntent.setAction("com.alrilio.android.leaguegenius.action.SIGN_AS_MARKER");
        serviceIntent.putExtra("action_type", action_type);
        serviceIntent.putExtra("round_id", getIntent().getLongExtra("com.golfgenius.android.leaguegenius.extra.round_id", 0));
        serviceIntent.putStringArrayListExtra("player_ids", playerIds);
        serviceIntent.putExtra("player_ggid", player_ggid);
        serviceIntent.putExtra("marker_id", String.valueOf(FoursomeHandler.digitalScorecardFoursome.getPlayerNotes().getId()));
        startGeniusTask(serviceIntent);
    }

    /**
     * In sign mode, continue sends the request and keeps the popup open until the service replies;
     * every other click simply finishes the activity.
     */
    private View.OnClickListener onClickListener(final String action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sign_as_marker && action.equals("continue")) {
                    // Player ids are passed straight through from the launch intent; the ID text
                    // has already been uppercased by the watcher.
                    signAsMarker("marker_sign_with_player_ggid", getIntent().getStringArrayListExtra("player_ids"), editText.getText().toString());
                }
                else {
                    finish();
                }
            }
        };
    }

    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle resultData) {
        super.onServiceResult(task, resultCode, resultData);

        switch (resultCode) {
            // task started
            case 3:
                // The dialog is indeterminate and not cancelable, so it blocks input until
                // dismissed below.
                if (resultData.getString("checked_from_mobile") == null || resultData.getString("action_type") != null) {
                    mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);
                }
                break;

            // task finished
            case 4:
                mProgressDialog.dismiss();
                // Success is signalled by signError holding the text "null", not by a null
                // reference.
                if (SignAsMarker.signError.equals("null")) {
                    // Each teams entry has the form "start_count". For example, "4_2" marks
                    // players at indices 4 and 5 as signed, taken from the foursome list in
                    // my-score view and from the marker list otherwise. player_position defaults
                    // to 0 when absent.
                    ArrayList<String> teams = getIntent().getStringArrayListExtra("teams");
                    int player_position = getIntent().getIntExtra("player_position", 0);
                    String[] team = teams.get(player_position).split("_");
                    int position = Integer.parseInt(team[0]);
                    int count = Integer.parseInt(team[1]);
                    for (int i = position; i < position + count; i++) {
                        // My Scores
                        if (getIntent().getBooleanExtra("my_score_view", false)) {
                            ((DigitalScorecardPlayer) FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers().get(i)).setPlayerSignedScore(true);
                        }
                        // Marker
                        else {
                            ((DigitalScorecardPlayer) FoursomeHandler.digitalScorecardFoursome.getMarkerList().get(i)).setPlayerSignedScore(true);
                        }

                    }

                    // Sends player_position back with result code 200, so the caller can tell
                    // which team was signed.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("player_position", player_position);
                    PopUp.this.setResult(200, resultIntent);
                    finish();
                }
                else {
                    // On error the popup stays open and shows the server text, so the ID can be
                    // corrected and sent again.
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(SignAsMarker.signError);
                }
                break;

            // task failed
            case 5:
                // Guarded because the start case may not have created a dialog.
                if (mProgressDialog != null) mProgressDialog.dismiss();
                break;
        }
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

}
