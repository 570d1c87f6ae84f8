/*
 * Lets a player enter a round score, either as one total or, for an 18-hole round, as separate
 * front and back nine totals, and posts it to the server. Digits come from an on-screen keypad in
 * the layout instead of the system keyboard. onCreate reads the club and check-in extras, builds
 * the fields and keypad, and can restore values that saveRound stored in shared preferences on
 * each onStop. Two flags, totalActive and frontBackActive, record which entry mode is still open;
 * the text watchers flip them as fields fill or empty, and incompleteScores, getScoresAsJson and
 * saveRound all branch on them. Posting goes through a confirmation dialog and then an
 * asynchronous call, whose reply decides whether to return home or keep the screen with posting
 * disabled.
 */
package com.torsaza.Ui.Dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.CheckInData;
import com.torsaza.Model.Club;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TotalScoreActivity extends GeniusActivity {

    /**
     * Fixed value returned by getServiceClientTag.
     */
    private static final String SERVICE_CLIENT_TAG = "total_score";

    private EditText etFrontNine;
    private EditText etBackNine;
    private EditText etTotal;
    /**
     * Field that keypad presses edit. updateUI sets it in both hole-type branches, so it is
     * non-null once updateUI has run; the focus listeners, the front nine watcher and restoreRound
     * also reassign it.
     */
    private EditText currentEditText;
    private TextView tvBackNine;
    private TextView tvTotal;
    private TextView tvFrontNine;
    private TextView tvSavedInDatabase;
    private Button btnPostScore;
    private ConstraintLayout keyboard;
    private LinearLayout llNavigation;
    private ImageView ivUpButton;

    /**
     * Read from the CONTINUE_ROUND extra; when true, onCreate calls restoreRound after the fields
     * and listeners are set up.
     */
    private boolean continueRound;
    /**
     * True while the total field is open for direct entry. The front and back nine watchers clear
     * it once either nine has a value, and from then on etTotal only shows the sum that
     * computeTotal writes.
     */
    private boolean totalActive;
    /**
     * True while the front and back nine fields are open; the total watcher clears it when a total
     * is typed directly. Both flags true means nothing has been entered yet. No path in this class
     * sets both flags to false.
     */
    private boolean frontBackActive;
    /**
     * League colour built from the club's RGB codes, or the default resource, and used as the post
     * button's tint.
     */
    private int leagueColor;
    /**
     * Dialog button labels, read once in onCreate.
     */
    private String cancel_text;
    private String post_score_text;

    private Club selectedClub;
    private CheckInData checkInData;

    private ServerAPI serverAPI;
    private ProgressDialog progressDialog;
    /**
     * Store read by restoreRound; saveRound writes the same "total_score_prefs" file through its
     * own editor.
     */
    private SharedPreferences spReadTotalScore;

    /**
     * The order of calls matters. getData must run before updateUI and setLeagueColor, because
     * those read checkInData and selectedClub. initKeyboard must run before showKeyboard, because
     * below API 19 showKeyboard uses the keyboard field that initKeyboard assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_total_score);

        getSupportActionBar().hide();
        // The system keyboard stays hidden. Together with the TYPE_NULL input type set in
        // updateUI, this means all digits come from the layout's own keypad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if(Build.VERSION.SDK_INT >= 23){
            setStatusBar(R.color.white, true);
        }

        cancel_text = getString(R.string.cancel_text);
        post_score_text = getString(R.string.btnPostScore);

        llNavigation = findViewById(R.id.llNavigationTotalScore);
        ivUpButton = findViewById(R.id.ivUpButtonTotalScore);
        tvFrontNine = findViewById(R.id.tvTotalScoreFrontNine);
        etFrontNine = findViewById(R.id.etTotalScoreFrontNine);
        tvBackNine = findViewById(R.id.tvTotalScoreBackNine);
        etBackNine = findViewById(R.id.etTotalScoreBackNine);
        tvTotal = findViewById(R.id.tvTotalScoreTotal);
        etTotal = findViewById(R.id.etTotalScoreTotal);
        btnPostScore = findViewById(R.id.btnTotalScorePostScore);
        tvSavedInDatabase = findViewById(R.id.tvSavedInDatabaseTs);

        serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();
        // Mode 0 is Context.MODE_PRIVATE.
        spReadTotalScore = getSharedPreferences("total_score_prefs", 0);

        populateBottomActionBarButtons();
        getData();
        updateUI();
        setLeagueColor();
        initKeyboard();
        showKeyboard();
        // The keypad starts on screen, so the bottom navigation bar is hidden; the class shows and
        // hides these two as a pair throughout.
        llNavigation.setVisibility(View.GONE);

        // restoreRound runs after updateUI so the text watchers are already attached; its setText
        // calls fire them, and they recompute the total and adjust the mode flags.
        if (continueRound) {
            restoreRound();
        }

        ivUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnPostScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An incomplete entry can still be posted, but it first goes through the
                // incomplete-scorecard warning instead of the normal confirmation.
                if (incompleteScores()) {
                    showIncompleteScorecardAlert();
                } else {
                    showConfirmationAlert();
                }
            }
        });
    }

    /**
     * Reads the extras passed by the launching screen. A missing CONTINUE_ROUND extra defaults to
     * false, so the round starts with empty fields.
     */
    private void getData() {
        selectedClub = (Club) getIntent().getSerializableExtra("SELECTED_CLUB");
        checkInData = (CheckInData) getIntent().getSerializableExtra("CHECK_IN");
        continueRound = getIntent().getBooleanExtra("CONTINUE_ROUND", false);
    }

    /**
     * Sets up the fields for the hole type. A nine-hole round shows only the total field, which
     * gets a touch listener. An 18-hole round gives all three fields touch, focus and text
     * listeners that keep the two entry modes exclusive. Typing into either nine locks the total,
     * typing a total disables both nines, and emptying the fields again reopens the other mode.
     */
    private void updateUI() {

        // TYPE_NULL stops these fields from raising a system keyboard; they can still take focus
        // and receive text through setText.
        etBackNine.setInputType(InputType.TYPE_NULL);
        etFrontNine.setInputType(InputType.TYPE_NULL);
        etTotal.setInputType(InputType.TYPE_NULL);

        if (isNineHole()) {
            tvBackNine.setVisibility(View.GONE);
            etBackNine.setVisibility(View.GONE);
            tvFrontNine.setVisibility(View.GONE);
            etFrontNine.setVisibility(View.GONE);

            currentEditText = etTotal;
            // requestFocus runs before any focus listener is attached, so it only targets and
            // highlights the field without firing a listener.
            currentEditText.requestFocus();
            currentEditText.setBackgroundResource(R.drawable.edit_text_focused_uk_club);

            etTotal.setOnTouchListener(new View.OnTouchListener() {
                // The keypad is reopened only when the field already has focus. Returning false
                // lets the EditText handle the touch as usual, so a first tap on another field
                // moves focus and fires that field's focus listener instead.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (etTotal.hasFocus()) {
                        etTotal.setBackgroundResource(R.drawable.edit_text_focused_uk_club);
                        showKeyboard();
                        llNavigation.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

        } else {

            // Both modes are open in a fresh 18-hole entry; whichever field is typed into first
            // decides the mode.
            totalActive = true;
            frontBackActive = true;

            currentEditText = etFrontNine;
            currentEditText.requestFocus();
            currentEditText.setBackgroundResource(R.drawable.edit_text_focused_uk_club);

            etFrontNine.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (etFrontNine.hasFocus()) {
                        etFrontNine.setBackgroundResource(R.drawable.edit_text_focused_uk_club);
                        showKeyboard();
                        llNavigation.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            etFrontNine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    currentEditText = etFrontNine;
                    currentEditText.setBackgroundResource(R.drawable.edit_text_focused_uk_club);
                    etBackNine.setBackgroundResource(R.drawable.custom_edit_text);
                    etTotal.setBackgroundResource(R.drawable.custom_edit_text);
                    showKeyboard();
                    llNavigation.setVisibility(View.GONE);
                }
            });

            etFrontNine.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    currentEditText = etFrontNine;
                    String frontNine = editable.toString();
                    String backNine = etBackNine.getText().toString();
                    if (!frontNine.isEmpty() && totalActive && frontBackActive) {
                        totalActive = false;
                        etTotal.setFocusable(false);
                        etTotal.setHint("");
                    } else if (frontNine.isEmpty() && backNine.isEmpty() && !totalActive && frontBackActive) {
                        totalActive = true;
                        etTotal.setFocusableInTouchMode(true);
                        etTotal.setHint(R.string.etTotalScoreHint);
                    }
                    // This call comes after the flag change, so the total watcher triggered by
                    // computeTotal sees the updated state.
                    computeTotal();
                }
            });

            etBackNine.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (etBackNine.hasFocus()) {
                        etBackNine.setBackgroundResource(R.drawable.edit_text_focused_uk_club);
                        showKeyboard();
                        llNavigation.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            etBackNine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    currentEditText = etBackNine;
                    currentEditText.setBackgroundResource(R.drawable.edit_text_focused_uk_club);
                    etFrontNine.setBackgroundResource(R.drawable.custom_edit_text);
                    etTotal.setBackgroundResource(R.drawable.custom_edit_text);
                    showKeyboard();
                    llNavigation.setVisibility(View.GONE);
                }
            });

            etBackNine.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String backNine = editable.toString();
                    String frontNine = etFrontNine.getText().toString();
                    if (!backNine.isEmpty() && totalActive && frontBackActive) {
                        totalActive = false;
                        etTotal.setFocusable(false);
                        etTotal.setHint("");
                    } else if (backNine.isEmpty() && frontNine.isEmpty() && !totalActive && frontBackActive) {
                        totalActive = true;
                        etTotal.setFocusableInTouchMode(true);
                        etTotal.setHint(R.string.etTotalScoreHint);
                    }
                    computeTotal();
                }
            });

            etTotal.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (etTotal.hasFocus()) {
                        etTotal.setBackgroundResource(R.drawable.edit_text_focused_uk_club);
                        showKeyboard();
                        llNavigation.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            etTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    currentEditText = etTotal;
                    currentEditText.setBackgroundResource(R.drawable.edit_text_focused_uk_club);
                    etFrontNine.setBackgroundResource(R.drawable.custom_edit_text);
                    etBackNine.setBackgroundResource(R.drawable.custom_edit_text);
                    showKeyboard();
                    llNavigation.setVisibility(View.GONE);
                }
            });

            etTotal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String total = editable.toString();
                    if (!total.isEmpty() && totalActive && frontBackActive) {
                        frontBackActive = false;
                        etFrontNine.setEnabled(false);
                        etFrontNine.setHint("");
                        etBackNine.setEnabled(false);
                        etBackNine.setHint("");
                    } else if (total.isEmpty() && totalActive && !frontBackActive) {
                        frontBackActive = true;
                        etFrontNine.setEnabled(true);
                        etFrontNine.setHint(R.string.etTotalScoreHint);
                        etBackNine.setEnabled(true);
                        etBackNine.setHint(R.string.etTotalScoreHint);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds etTotal from the two nines, treating an empty side as missing. Example: front "42"
     * with back empty gives "42"; front "42" with back "40" gives "82"; both empty gives "", which
     * clears the total.
     */
    private void computeTotal() {
        String front = etFrontNine.getText().toString();
        String back = etBackNine.getText().toString();
        String total = "";

        if (!front.isEmpty() && back.isEmpty()) {
            total += Integer.parseInt(front);
        } else if (front.isEmpty() && !back.isEmpty()) {
            total += Integer.parseInt(back);
        } else if (!front.isEmpty() || !back.isEmpty()) {
            total += Integer.parseInt(front) + Integer.parseInt(back);
        }

        // Setting the text fires the total watcher; its check on totalActive keeps the nines
        // enabled in front/back mode.
        etTotal.setText(total);
    }

    /**
     * Sends the scores from getScoresAsJson for the club member and the check-in's supplemental
     * score id, showing a progress dialog until the call ends. The reply's status decides the
     * outcome. A status other than "ok" shows a toast. An ok status with an ok propagation status
     * returns home. An ok status with any other propagation status shows that status's message,
     * disables the post button and shows the saved label. An ok status with no propagation status
     * shows nothing more.
     */
    private void postTotalScore() {
        final String sessionCookie = GeniusApi.getRecentSessionCookie(this);
        Long memberId = selectedClub.getMember().getId();
        Long supplementalScoreId = checkInData.getSupplementalScoreId();
        JsonObject scores = getScoresAsJson();

        // Indeterminate and not cancelable, so the user cannot dismiss it; both callbacks dismiss
        // it before doing anything else.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loader_posting_your_score), true, false);
        Call<JsonObject> postTotalScoreCall = serverAPI.postTotalScore(sessionCookie, memberId, supplementalScoreId, scores);
        postTotalScoreCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    Toast.makeText(TotalScoreActivity.this, getString(R.string.post_total_score_request_not_successful), Toast.LENGTH_LONG).show();
                    return;
                }
                JsonObject json = response.body();
                if (json == null) {
                    Toast.makeText(TotalScoreActivity.this, getString(R.string.post_total_score_response_is_null), Toast.LENGTH_LONG).show();
                    return;
                }

                // "status" is read without a presence check, while the two propagation fields may
                // be absent or JSON null and then become null here.
                String status = json.get("status").getAsString();
                String pStatus = json.has("propagation_status") && !json.get("propagation_status").isJsonNull()
                        ? json.get("propagation_status").getAsString() : null;
                String pMessage = json.has("propagation_message") && !json.get("propagation_message").isJsonNull()
                        ? json.get("propagation_message").getAsString() : null;
                if (!status.equals("ok")) {
                    Toast.makeText(TotalScoreActivity.this, getString(R.string.post_score_status_error), Toast.LENGTH_LONG).show();
                } else if (pStatus != null) {
                    if (!pStatus.equals("ok")) {
                        // if external request is not ok
                        new AlertDialog.Builder(TotalScoreActivity.this)
                                .setMessage(pMessage)
                                .setPositiveButton(cancel_text, null)
                                .show();
                        // Removes the league colour tint from the button before it is disabled.
                        if (Build.VERSION.SDK_INT >= 21) {
                            btnPostScore.setBackgroundTintList(null);
                        }
                        btnPostScore.setEnabled(false);
                        // Makes tvSavedInDatabase visible alongside the dialog showing the
                        // propagation message.
                        tvSavedInDatabase.setVisibility(View.VISIBLE);
                    } else {
                        // if external request is ok
                        Toast.makeText(TotalScoreActivity.this, getString(R.string.your_scores_are_posted), Toast.LENGTH_LONG).show();
                        startHomeActivity();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Called for network errors or a reply that cannot be converted; the throwable's
                // message is shown as it is.
                progressDialog.dismiss();
                Toast.makeText(TotalScoreActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the request body from the hole type and the active mode. A nine-hole round sends
     * front_9_total or back_9_total, depending on the hole type. An 18-hole round sends
     * all_18_total in total mode, or the separate nines in front/back mode. Example: front 42 and
     * back 40 give {"front_9_total":42,"back_9_total":40}. If both flags are still true, no branch
     * matches and an empty object is returned.
     */
    private JsonObject getScoresAsJson() {
        JsonObject scores = new JsonObject();
        String totalText = etTotal.getText().toString();

        // empty fields are left out, so an incomplete score can still be posted
        if (isNineHole() && isFrontNine()) {
            if (!totalText.isEmpty()) {
                Integer total = Integer.parseInt(totalText);
                scores.add("front_9_total", new JsonPrimitive(total));
            }
        } else if (isNineHole() && !isFrontNine()) {
            if (!totalText.isEmpty()) {
                Integer total = Integer.parseInt(totalText);
                scores.add("back_9_total", new JsonPrimitive(total));
            }
        } else if (!isNineHole() && totalActive && !frontBackActive) {
            if (!totalText.isEmpty()) {
                Integer total = Integer.parseInt(totalText);
                scores.add("all_18_total", new JsonPrimitive(total));
            }
        } else if (!isNineHole() && !totalActive && frontBackActive) {
            String frontText = etFrontNine.getText().toString();
            String backText = etBackNine.getText().toString();
            if (!frontText.isEmpty()) {
                Integer front = Integer.parseInt(frontText);
                scores.add("front_9_total", new JsonPrimitive(front));
            }
            if (!backText.isEmpty()) {
                Integer back = Integer.parseInt(backText);
                scores.add("back_9_total", new JsonPrimitive(back));
            }
        }

        return scores;
    }

    /**
     * Refills the fields from what saveRound stored. A value of -1 marks a nine that was not in
     * use (nine-hole round or total-only mode), and 0 marks an empty field. If the keys were never
     * written, getInt returns -1 for both nines, so an 18-hole round is restored into total-only
     * mode.
     */
    private void restoreRound() {
        if (isNineHole()) {
            Integer total = spReadTotalScore.getInt("Total", -1);

            if (total != -1 && total != 0) {
                etTotal.setText(total.toString());
            } else {
                etTotal.setHint(getResources().getString(R.string.etTotalScoreHint));
            }
            currentEditText = etTotal;
            currentEditText.requestFocus();
            currentEditText.setBackgroundResource(R.drawable.edit_text_focused_uk_club);
        } else {
            Integer front = spReadTotalScore.getInt("FrontNine", -1);
            Integer back = spReadTotalScore.getInt("BackNine", -1);
            Integer total = spReadTotalScore.getInt("Total", -1);

            // No nines were in use, so the nines are locked and the total field is the active one.
            if (front == -1 && back == -1) {
                frontBackActive = false;
                totalActive = true;

                etFrontNine.setEnabled(false);
                etBackNine.setEnabled(false);

                currentEditText = etTotal;
                currentEditText.requestFocus();
                currentEditText.setBackgroundResource(R.drawable.edit_text_focused_uk_club);

                etFrontNine.setHint("");
                etBackNine.setHint("");
                if (total != -1 && total != 0) {
                    etTotal.setText(total.toString());
                } else {
                    etTotal.setHint(getResources().getString(R.string.etTotalScoreHint));
                }
            } else {
                // All three fields were empty when saved, so both modes stay open with their
                // hints.
                if (front == 0 && back == 0 && total == 0) {
                    frontBackActive = true;
                    totalActive = true;

                    etFrontNine.setHint(getResources().getString(R.string.etTotalScoreHint));
                    etBackNine.setHint(getResources().getString(R.string.etTotalScoreHint));
                    etTotal.setHint(getResources().getString(R.string.etTotalScoreHint));
                } else {
                    // At least one saved value is non-zero, so front/back mode is restored and the
                    // total is locked as computed output.
                    frontBackActive = true;
                    totalActive = false;

                    etFrontNine.setEnabled(true);
                    etBackNine.setEnabled(true);
                    etTotal.setFocusable(false);

                    currentEditText = etFrontNine;
                    currentEditText.requestFocus();
                    currentEditText.setBackgroundResource(R.drawable.edit_text_focused_uk_club);

                    // A nine saved as 0 is shown empty with its hint. Example: front 0, back 40
                    // and total 40 restore the back nine and total as "40" and leave the front
                    // nine blank. Each setText fires the watchers, which recompute the total from
                    // the nines.
                    if (front == 0) {
                        etFrontNine.setHint(getResources().getString(R.string.etTotalScoreHint));
                        etBackNine.setText(back.toString());
                        etTotal.setText(total.toString());
                    } else if (back == 0) {
                        etFrontNine.setText(front.toString());
                        etBackNine.setHint(getResources().getString(R.string.etTotalScoreHint));
                        etTotal.setText(total.toString());
                    } else {
                        etFrontNine.setText(front.toString());
                        etBackNine.setText(back.toString());
                        etTotal.setText(total.toString());
                    }
                }
            }
        }
    }

    /**
     * Saves on every stop, including after moving to the home screen, so a later restore sees the
     * latest field contents.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveRound();
    }

    /**
     * Encodes the fields into "total_score_prefs" using the scheme restoreRound reads: -1 for a
     * nine not in use, 0 for an empty field, otherwise the parsed number. Example: 18 holes with
     * front "45", back empty and total "45" saves FrontNine 45, BackNine 0 and Total 45. The
     * supplemental score id and hole type are stored alongside.
     */
    private void saveRound() {
        SharedPreferences.Editor spWriteString = getSharedPreferences("total_score_prefs", 0).edit();

        spWriteString.putLong("SupplementalScoreId", checkInData.getSupplementalScoreId());
        spWriteString.putString("HoleType", checkInData.getHoleType());

        if (isNineHole()) {
            spWriteString.putInt("FrontNine", -1);
            spWriteString.putInt("BackNine", -1);
            if (!etTotal.getText().toString().isEmpty()) {
                spWriteString.putInt("Total", Integer.parseInt(etTotal.getText().toString()));
            } else {
                spWriteString.putInt("Total", 0);
            }
        } else {
            // Case where all three fields are empty. If one of the mode branches below also
            // matches, its values overwrite these zeros.
            if (etTotal.getText().toString().isEmpty() &&
                    etFrontNine.getText().toString().isEmpty() &&
                    etBackNine.getText().toString().isEmpty()) {
                spWriteString.putInt("FrontNine", 0);
                spWriteString.putInt("BackNine", 0);
                spWriteString.putInt("Total", 0);
            }
            // Total-only mode: both nines are marked unused, and an empty total is saved as 0.
            if (totalActive && !frontBackActive) {
                spWriteString.putInt("FrontNine", -1);
                spWriteString.putInt("BackNine", -1);
                if (!etTotal.getText().toString().isEmpty()) {
                    spWriteString.putInt("Total", Integer.parseInt(etTotal.getText().toString()));
                } else {
                    spWriteString.putInt("Total", 0);
                }
            } else if (!totalActive && frontBackActive) {
                // Front/back mode: an empty nine is saved as 0, and etTotal holds the sum computed
                // from the nines.
                if (etFrontNine.getText().toString().isEmpty()) {
                    spWriteString.putInt("FrontNine", 0);
                    spWriteString.putInt("BackNine", Integer.parseInt(etBackNine.getText().toString()));
                    spWriteString.putInt("Total", Integer.parseInt(etTotal.getText().toString()));
                } else if (etBackNine.getText().toString().isEmpty()) {
                    spWriteString.putInt("FrontNine", Integer.parseInt(etFrontNine.getText().toString()));
                    spWriteString.putInt("BackNine", 0);
                    spWriteString.putInt("Total", Integer.parseInt(etTotal.getText().toString()));
                } else {
                    spWriteString.putInt("FrontNine", Integer.parseInt(etFrontNine.getText().toString()));
                    spWriteString.putInt("BackNine", Integer.parseInt(etBackNine.getText().toString()));
                    spWriteString.putInt("Total", Integer.parseInt(etTotal.getText().toString()));
                }
            }
        }
        // apply() commits the edits in the background, without blocking onStop.
        spWriteString.apply();
    }

    /**
     * Opens the home screen with a forward slide. This activity is not finished here, so it stays
     * on the back stack.
     */
    private void startHomeActivity() {
        Intent homeIntent = new Intent(TotalScoreActivity.this, HomeActivity.class);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Any hole type other than "all_18" counts as a nine-hole round.
     */
    private boolean isNineHole() {
        return !checkInData.getHoleType().equals("all_18");
    }

    /**
     * Only "front_9" counts as the front nine; every other nine-hole type is sent as back_9_total
     * by getScoresAsJson.
     */
    private boolean isFrontNine() {
        if (checkInData.getHoleType().equals("front_9")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 2 that carries data opens WebViewActivity for the returned
        // page_id. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of
        // adding a new one, and this screen then finishes.
        if (requestCode == 2 && data != null) {
            Intent intent = new Intent(TotalScoreActivity.this, WebViewActivity.class);
            intent.putExtra("comes_from_menu", false);
            intent.putExtra("comes_from_home", true);
            intent.putExtra("page_id", data.getStringExtra("page_id"));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Fills the bottom bar with the navigation fragment, replacing any earlier content. On tablets
     * its height is set to 140 pixels, since layout param heights are in pixels.
     */
    private void populateBottomActionBarButtons() {
        llNavigation.removeAllViews();
        if (HomeActivity.isTablet) {
            llNavigation.getLayoutParams().height = 140;
        }
        BottomActionBarButtonsFragment bottomActionBarButtonsFragment = new BottomActionBarButtonsFragment();
        getFragmentManager().beginTransaction().replace(llNavigation.getId(), bottomActionBarButtonsFragment).commit();
    }

    /**
     * Parses the club's colour components as decimal strings; for example "0", "128", "255" gives
     * Color.rgb(0, 128, 255). If any component is null, the default colour resource is used. The
     * tint is applied only from API 21.
     */
    private void setLeagueColor() {
        String redCode = selectedClub.getRedCode();
        String greenCode = selectedClub.getGreenCode();
        String blueCode = selectedClub.getBlueCode();
        if (redCode != null && greenCode != null && blueCode != null) {
            leagueColor = Color.rgb(Integer.parseInt(redCode),
                    Integer.parseInt(greenCode),
                    Integer.parseInt(blueCode));
        } else {
            leagueColor = getResources().getColor(R.color.genius_orange);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            btnPostScore.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
        }
    }

    /**
     * Both alerts post through the same steps: hide the keypad, show the navigation bar, remove
     * the active field's highlight, then call postTotalScore. Cancel brings the keypad back and
     * hides the bar again.
     */
    private void showIncompleteScorecardAlert() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.you_are_about_to_post_an_incomplete_score))
                .setPositiveButton(post_score_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hideKeyboard();
                        llNavigation.setVisibility(View.VISIBLE);
                        currentEditText.setBackgroundResource(R.drawable.custom_edit_text);
                        postTotalScore();
                    }
                })
                .setNegativeButton(cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showKeyboard();
                        llNavigation.setVisibility(View.GONE);
                    }
                }).show();
    }

    /**
     * Same flow as showIncompleteScorecardAlert, shown when incompleteScores reports all values
     * present.
     */
    private void showConfirmationAlert() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.you_are_about_to_post_your_round_score))
                .setPositiveButton(post_score_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hideKeyboard();
                        llNavigation.setVisibility(View.VISIBLE);
                        currentEditText.setBackgroundResource(R.drawable.custom_edit_text);
                        postTotalScore();
                    }
                })
                .setNegativeButton(cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showKeyboard();
                        llNavigation.setVisibility(View.GONE);
                    }
                }).show();
    }

    /**
     * Returns false only when the active mode has every value it needs: the total for a nine-hole
     * round or total-only mode, or both nines in front/back mode. With both flags still true
     * (nothing entered) it returns true.
     */
    private boolean incompleteScores() {
        if (isNineHole()) {
            if (!etTotal.getText().toString().isEmpty()) {
                return false;
            }
        } else {
            if (totalActive && !frontBackActive) {
                if (!etTotal.getText().toString().isEmpty()) {
                    return false;
                }
            } else if (!totalActive && frontBackActive) {
                if (!etFrontNine.getText().toString().isEmpty() && !etBackNine.getText().toString().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Slides the keypad off screen by pinning its top to the layout's bottom and dropping its
     * bottom constraint, animated from API 19. Older versions just hide the view.
     */
    private void hideKeyboard() {
        ConstraintLayout constraintLayout = findViewById(R.id.clTotalScore);
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.connect(R.id.keyboardTs, ConstraintSet.TOP, R.id.clTotalScore, ConstraintSet.BOTTOM, 0);
        set.clear(R.id.keyboardTs, ConstraintSet.BOTTOM);
        if (Build.VERSION.SDK_INT >= 19) {
            TransitionManager.beginDelayedTransition(constraintLayout);
            set.applyTo(constraintLayout);
        } else {
            keyboard.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of hideKeyboard: pins the keypad's bottom to the layout's bottom so it sits on
     * screen, clearing the top constraint that hideKeyboard set.
     */
    private void showKeyboard() {
        ConstraintLayout constraintLayout = findViewById(R.id.clTotalScore);
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.connect(R.id.keyboardTs, ConstraintSet.BOTTOM, R.id.clTotalScore, ConstraintSet.BOTTOM, 0);
        set.clear(R.id.keyboardTs, ConstraintSet.TOP);
        if (Build.VERSION.SDK_INT >= 19) {
            TransitionManager.beginDelayedTransition(constraintLayout);
            set.applyTo(constraintLayout);
        } else {
            keyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the keypad so that buttons append digits to, or delete from, currentEditText. A field
     * holds at most three digits, and 0 cannot be the first digit: pressing 1, 0, 0 gives "100",
     * and further presses do nothing. Every key press goes through setText, so the field's text
     * watcher runs each time.
     */
    private void initKeyboard() {
        keyboard = findViewById(R.id.keyboardTs);

        Button btn1 = keyboard.findViewById(R.id.btn_1);
        Button btn2 = keyboard.findViewById(R.id.btn_2);
        Button btn3 = keyboard.findViewById(R.id.btn_3);
        Button btn4 = keyboard.findViewById(R.id.btn_4);
        Button btn5 = keyboard.findViewById(R.id.btn_5);
        Button btn6 = keyboard.findViewById(R.id.btn_6);
        Button btn7 = keyboard.findViewById(R.id.btn_7);
        Button btn8 = keyboard.findViewById(R.id.btn_8);
        Button btn9 = keyboard.findViewById(R.id.btn_9);
        Button btn0 = keyboard.findViewById(R.id.btn_0);
        Button btnX = keyboard.findViewById(R.id.btn_x);
        RelativeLayout btnC = keyboard.findViewById(R.id.btn_c);
        TextView done = keyboard.findViewById(R.id.done);

        // This button gets no label and is disabled, so it takes no input.
        btnX.setText("");
        btnX.setEnabled(false);

        // Removes the highlight from all three fields, hides the keypad and shows the navigation
        // bar in its place.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etFrontNine.setBackgroundResource(R.drawable.custom_edit_text);
                etBackNine.setBackgroundResource(R.drawable.custom_edit_text);
                etTotal.setBackgroundResource(R.drawable.custom_edit_text);
                hideKeyboard();
                llNavigation.setVisibility(View.VISIBLE);
            }
        });

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                // The length check rejects 0 as the first digit and stops input once the field
                // reaches three digits.
                if (current.length() > 0 && current.length() < 3) {
                    currentEditText.setText(current + "0");
                }
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "1");
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "2");
                }
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "3");
                }
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "4");
                }
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "5");
                }
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "6");
                }
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "7");
                }
            }
        });

        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "8");
                }
            }
        });

        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() < 3) {
                    currentEditText.setText(current + "9");
                }
            }
        });

        // Deletes the last digit and leaves an empty field unchanged. Emptying a field can reopen
        // the other entry mode through the watchers.
        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = currentEditText.getText().toString();
                if (current.length() > 0) {
                    current = current.substring(0, current.length() - 1);
                    currentEditText.setText(current);
                }
            }
        });
    }

    /**
     * Back asks for confirmation first; only the Leave button finishes the screen, and Cancel just
     * closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.about_to_leave_message))
                .setPositiveButton(getString(R.string.leave_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel_text), null).show();
    }

    /**
     * Every finish, including the one in onActivityResult, uses a reverse slide that mirrors the
     * transition in startHomeActivity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Supplies this screen's fixed tag to the base activity.
     */
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

}
