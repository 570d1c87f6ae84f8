/*
 * Collects a WHS Membership Number for the club passed in the launching intent, saves it on the
 * server for that club's member, and then opens the home screen. onCreate reads the club first and
 * tints the Done button from the club's colour codes before it wires the buttons; selectedClub is
 * shared state that setLeagueColor and putCdhNumber both read. Done validates the text as an int,
 * and putCdhNumber then sends an asynchronous request that keeps a dialog up until the callback
 * runs. Only an "ok" status stores the number in USER_PREFS and moves on, while Skip opens the
 * home screen without any request.
 */
package com.torsaza.Ui.Login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.Club;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.torsaza.Ui.Dashboard.HomeActivity;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CdhNumberActivity extends GeniusActivity {

    /**
     * Returned from getServiceClientTag, the override GeniusActivity asks for.
     */
    private static final String SERVICE_CLIENT_TAG = "cdh_number";
    /**
     * Name of the SharedPreferences file that receives the confirmed number.
     */
    private static final String USER_PREFS = "USER_PREFS";

    private Club selectedClub;
    private Button btnDone;
    private TextView tvSkip;
    private ImageView ivUpButtonCdhNumber;
    private ProgressBar progressBar;
    private EditText etCdhNumber;
    /**
     * Computed once in setLeagueColor and used only to tint btnDone.
     */
    private int leagueColor;

    private ServerAPI serverAPI;
    /**
     * Replaced on each request and dismissed in both the response and failure callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdh_number);
        getSupportActionBar().hide();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        progressBar = findViewById(R.id.progressBarCdh);
        btnDone = findViewById(R.id.btnDone);
        tvSkip = findViewById(R.id.tvSkip);
        ivUpButtonCdhNumber = findViewById(R.id.ivUpButtonCdhNumber);
        etCdhNumber = findViewById(R.id.etCdhNumber);
        serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();
        progressBar.setProgress(100);

        // Must run before setLeagueColor, which dereferences selectedClub; if the extra is
        // missing, selectedClub is null and that call fails.
        getData();
        setLeagueColor();

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertCdhNumber();
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHomeActivity();
            }
        });

        ivUpButtonCdhNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getData() {
        Intent intent = getIntent();
        // Null when the intent lacks the "SELECTED_CLUB" extra.
        selectedClub = (Club) intent.getSerializableExtra("SELECTED_CLUB");
    }

    private void insertCdhNumber() {
        String cdhNumberStr = etCdhNumber.getText().toString();

        // The trim check only catches blank input; the untrimmed text is what gets parsed, so
        // surrounding spaces land in the invalid-number branch.
        if (cdhNumberStr.trim().length() == 0) {
            Toast.makeText(this, "Enter a WHS Membership Number", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Anything that is not a plain integer within int range, such as "12a" or
                // "3000000000", throws and reaches the catch; a signed value like "-5" parses.
                int cdhNumber = Integer.parseInt(cdhNumberStr);
                putCdhNumber(cdhNumber);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Enter a valid WHS Membership Number", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void putCdhNumber(final Integer cdhNumber) {
        //Show the loading progress dialog
        String recentSessionCookie = GeniusApi.getRecentSessionCookie(this);
        // Not cancelable (last argument false), so the user cannot dismiss it while the request is
        // pending.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);

        // define the call
        Call<JsonObject> call = serverAPI.insertCdhNumber(recentSessionCookie, selectedClub.getMember().getId(), cdhNumber);
        // Runs asynchronously; on Android, Retrofit delivers these callbacks on the main thread,
        // so showing Toasts and starting activities here is allowed.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();

                // Covers non-2xx HTTP codes; the body is not read in that case.
                if (!response.isSuccessful()) {
                    Toast.makeText(CdhNumberActivity.this, "WHS Membership Number request not successful", Toast.LENGTH_LONG).show();
                    return;
                }

                //parse the CDH number object from server response
                JsonObject jCdhNumber = response.body();
                if (jCdhNumber != null) {
                    // The body is expected to carry a string "status" member, and only the exact
                    // value "ok" counts as success.
                    String status = jCdhNumber.get("status").getAsString();

                    if (status.equals("ok")) {
                        // the CDH number was saved to the user's profile
                        SharedPreferences sp = getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("member_handicap_network_id", cdhNumber);
                        // commit writes synchronously, so the stored number is on disk before the
                        // home screen starts.
                        editor.commit();
                        // move on to the home activity
                        startHomeActivity();
                    } else {
                        Toast.makeText(CdhNumberActivity.this, "WHS Membership Number status error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(CdhNumberActivity.this, "WHS Membership number response is null", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CdhNumberActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startHomeActivity() {
        //Start the home activity
        Intent intent = new Intent(CdhNumberActivity.this, HomeActivity.class);
        // This activity is not finished here, so it stays on the back stack under the home screen.
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void setLeagueColor() {
        //Get button color
        String redCode = selectedClub.getRedCode();
        String greenCode = selectedClub.getGreenCode();
        String blueCode = selectedClub.getBlueCode();

        if (redCode != null && greenCode != null && blueCode != null) {
            // Each code is parsed as a decimal string, for example "255", "128" and "0" giving
            // rgb(255, 128, 0).
            leagueColor = Color.rgb(Integer.parseInt(redCode), Integer.parseInt(greenCode), Integer.parseInt(blueCode));
        } else {
            // Used when any one of the three codes is null.
            leagueColor = getResources().getColor(R.color.genius_orange);
        }

        // Set the color of our button in case we are running on Android 5.0 +
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList csl = ColorStateList.valueOf(leagueColor);
            // The tint only applies on Lollipop and later; older versions keep the layout's
            // background.
            btnDone.setBackgroundTintList(csl);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back through finish so the reverse slide animation plays.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Mirrors the slide used in startHomeActivity, animating the screen out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }
}
