/*
 * Finds remote media players on the local network with DiscoveryController, lists them by name
 * and, when a row is tapped, sends that player the TV page URL for the current round. onResume
 * starts discovery, and the listener keeps discoveredDevices and allDiscoveredDevices in step with
 * the players found or lost. It then rebuilds the row models in list on the UI thread and
 * schedules a status sweep 5 s later. A sweep runs on its own thread and asks every player for its
 * status through FireTvStatusListener. Another 5 s later it reads the static deviceStatusHash and
 * sets each row's icon. onPause stops discovery.
 */
package com.alrilio.android.leaguegenius.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.whisperplay.fling.media.controller.DiscoveryController;
import com.amazon.whisperplay.fling.media.controller.RemoteMediaPlayer;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.service.DeviceStatus;
import com.alrilio.android.leaguegenius.service.FirestickListAdapter;
import com.alrilio.android.leaguegenius.utils.FireTvStatusListener;
import com.alrilio.android.leaguegenius.utils.FirestickDevicesComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class LaunchShowsActivity extends GeniusActivity {

    public static final String EXTRA_ROUND_ID         = "com.alrilio.android.leaguegenius.extra.allow_landscape";
    public static final String EXTRA_TITLE         = "com.alrilio.android.leaguegenius.extra.title";
    private static final String SERVICE_CLIENT_TAG = "launch";
    private static final String LEAGUE_COLORS_PREFS   = "league_colors";
    /**
     * Static, so every instance shares it; it is reassigned on each onCreate before it is read.
     */
    private static SharedPreferences mLeagueColors    = null;
    private TextView backArrow, title;
    private ListView listView;
    private FirestickListAdapter arrayAdapter;
    private Typeface proximaNovaFont;
    private RelativeLayout search_devices_area;
    private TextView search_devices_text_1;
    private TextView search_devices_text_2;

    private DiscoveryController mController;
    /**
     * Row models behind the ListView, one per name in discoveredDevices and in the same sorted
     * order. A photo of 0 means no status icon. The adapter is built over this list, so any change
     * must be followed by notifyDataSetChanged on the UI thread.
     */
    private ArrayList<FirestickDevice> list = new ArrayList<FirestickDevice>();

    private RemoteMediaPlayer mCurrentDevice;

    /**
     * Players currently offered for tapping, sorted by FirestickDevicesComparator. The contains
     * check in playerDiscovered keeps duplicates out, using the player's equals.
     */
    public ArrayList<RemoteMediaPlayer> discoveredDevices = new ArrayList<RemoteMediaPlayer>();
    /**
     * Same players as discoveredDevices, but only sorted just before each status sweep, which
     * walks this list.
     */
    public ArrayList<RemoteMediaPlayer> allDiscoveredDevices = new ArrayList<RemoteMediaPlayer>();

    private int currentColor = 0;
    private String roundId;

    private boolean wasClicked = false;

    /**
     * Static map from player name to its last reported status and time, kept across instances of
     * this activity. Both status readers treat an entry older than 15000 ms as stale.
     */
    public static HashMap<String, DeviceStatus> deviceStatusHash = new HashMap<String, DeviceStatus>();

    private HashMap<String, Integer> readStatusFailedAttempts = new HashMap<String, Integer>();

    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_launch_shows );
        backArrow = (TextView)findViewById( R.id.back_image );
        title = (TextView)findViewById(R.id.title);
        backArrow.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });

        TextView more = (TextView) findViewById(R.id.menu_img);
        more.setVisibility(View.INVISIBLE);

        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        title.setTypeface(proximaNovaFont);

        search_devices_area = (RelativeLayout) findViewById(R.id.search_devices_area);
        search_devices_text_1 = (TextView) findViewById(R.id.search_devices_text_1);
        search_devices_text_2 = (TextView) findViewById(R.id.search_devices_text_2);
        search_devices_text_1.setTypeface(proximaNovaFont);
        search_devices_text_2.setTypeface(proximaNovaFont);

        // The three channels are stored as strings. A missing key gives null, and
        // Integer.parseInt(null) throws, as does non-numeric text, so any bad entry falls to the
        // catch. For example "200", "100", "0" gives Color.rgb(200, 100, 0). The result goes into
        // the static RoundListActivity.leagueColor, which other screens read too.
        try {
            mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);
            RoundListActivity.leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } catch (Exception e) {
            // The fallback colour is chosen by comparing this app's package name with one fixed
            // id.
            if(this.getPackageName().equals("com.golfgenius.android.usgatm")){
                RoundListActivity.leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                RoundListActivity.leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(font);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        backArrow.setTextColor(RoundListActivity.leagueColor);
        backArrow.setVisibility( View.VISIBLE );

        Intent data = getIntent();
        // The round id is read with the literal key "round_id", not with one of the EXTRA_
        // constants.
        roundId = data.getStringExtra("round_id");
        // Created once here, then started in onResume and stopped in onPause, so discovery runs
        // only while the screen is in front.
        mController = new DiscoveryController(getApplicationContext());
        // A fresh instance always starts with an empty list, so the search area shows until the
        // first player arrives.
        if(list.size() == 0){
            search_devices_area.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mController.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter and listeners are rebuilt on every resume, over the same list object, so
        // rows survive a pause.
        listView = (ListView)findViewById(R.id.firestick_device);
        arrayAdapter = new FirestickListAdapter(LaunchShowsActivity.this, R.layout.fire_stick_adapter, list);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int index, long arg) {
                // The tapped row is matched back by its name text. The player is looked up by name
                // in discoveredDevices, so a row list that has not yet caught up cannot select a
                // different player.
                String tappedName = ((TextView) v.findViewById(R.id.device_name)).getText().toString();
                RemoteMediaPlayer mediaPlayer = null;
                for (RemoteMediaPlayer player : discoveredDevices) {
                    if (player.getName().equals(tappedName)) {
                        mediaPlayer = player;
                        break;
                    }
                }
                if (mediaPlayer == null) return;
                fling(mediaPlayer, mediaPlayer.getName().toString(), "");
            }
        });
        // All view and row changes in these callbacks are posted through runOnUiThread.
        DiscoveryController.IDiscoveryListener listener = new DiscoveryController.IDiscoveryListener() {
            @Override
            public void playerDiscovered(final RemoteMediaPlayer mediaPlayer) {
                // A player already known skips the row rebuild. It still refreshes the search area
                // and schedules another sweep below.
                if (!discoveredDevices.contains(mediaPlayer)) {
                    Log.v("Player discovered", "Discovered " + mediaPlayer.getName());
                    discoveredDevices.add(mediaPlayer);
                    allDiscoveredDevices.add(mediaPlayer);

                    // Sorting before the rebuild makes the rows appear in comparator order.
                    Collections.sort(discoveredDevices, new FirestickDevicesComparator());

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try{
                                // Every row is rebuilt with photo 0, so status icons disappear
                                // until the next sweep sets them again.
                                list.clear();
                                for (RemoteMediaPlayer mediaPlayer : discoveredDevices) {
                                    FirestickDevice device = new FirestickDevice(mediaPlayer.getName(), 0);
                                    list.add(device);
                                    arrayAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ex) {}
                        }
                    });
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        showHideTheSearchGif();
                    }
                });

                // The Handler is created inside runOnUiThread, so the delayed sweep runs from the
                // main looper. Each discovery schedules its own sweep, so three players found in a
                // burst give three sweeps.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    checkAllStatuses();
                                }
                            },  5000);
                        } catch (Exception ex) {}
                    }
                });
            }

            @Override
            public void playerLost(final RemoteMediaPlayer mediaPlayer) {
                // The name is captured first because rows are removed by name later, on the UI
                // thread.
                final String deviceName = mediaPlayer.getName().toString();
                discoveredDevices.remove(mediaPlayer);
                allDiscoveredDevices.remove(mediaPlayer);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeElementFromList(deviceName);
                        arrayAdapter.notifyDataSetChanged();

                        if(list.size() == 0)
                            search_devices_area.setVisibility(View.VISIBLE);
                    }
                });

                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        showHideTheSearchGif();
                    }
                });

            }

            @Override
            public void discoveryFailure() {
                // On failure the search area is hidden, and the rows stay as they were.
                runOnUiThread(new Runnable() {
                    public void run() {
                        search_devices_area.setVisibility(View.GONE);
                    }
                });
            }
        };
        // Only receivers registered under this player id string are reported to the listener.
        mController.start("amzn.fling.sample.customplayer", listener);


        ImageView imgRefresh = (ImageView) findViewById(R.id.refresh_icon);
        // Darkens the icon while it is pressed and clears it on release or cancel. It returns
        // false so the click listener below still fires.
        imgRefresh.setOnTouchListener(new ImageView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
                        view.invalidate();
                    }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:{
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }
                    break;
                }
                return false;
            }
        });

        // Refresh does not restart discovery. It only updates the search area and runs a fresh
        // status sweep over the players already known.
        imgRefresh.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LaunchShowsActivity.this, getString(R.string.refreshing_loader), Toast.LENGTH_LONG).show();
                showHideTheSearchGif();
                checkAllStatuses();
            }
        });
    }

    /**
     * The URL is built from the field roundId and mLeagueId, not from the parameters. With league
     * 7 and round "12" it is BASE_URL() + "leagues/7/rounds/12/tvtournaments?firetv=true". The
     * outcome arrives asynchronously in ErrorResultHandler.
     */
    private void fling(final RemoteMediaPlayer mediaPlayer, String theDevice, String roundID) {
        this.mCurrentDevice = mediaPlayer;
        this.mCurrentDevice.setMediaSource(GeniusApi.BASE_URL() + "leagues/" + LaunchShowsActivity.mLeagueId + "/rounds/" + this.roundId + "/tvtournaments?firetv=true", "", true, false)
                .getAsync(new ErrorResultHandler(getString(R.string.error_attempting_to_play), this.mCurrentDevice.getName()));
    }

    /**
     * On success it puts the check icon on the tapped player's row. On any failure it runs a full
     * status sweep, so the icons show what the players actually report.
     */
    private class ErrorResultHandler implements RemoteMediaPlayer.FutureListener<Void> {
        private String dName;

        ErrorResultHandler(String error, String deviceName) {
            this.dName = deviceName;
        }

        public void futureIsNow(Future<Void> result) {
            try {
                // get() rethrows the async call's failure, wrapped in an ExecutionException.
                result.get();
                setStatusIcon(dName, R.drawable.sign_check, false);
            } catch (ExecutionException executionException) {
                checkAllStatuses();
            } catch (Exception error) {
                checkAllStatuses();
            }
        }
    }

    /**
     * Gives the check icon to every row with this name that does not already show it. The photo
     * test avoids posting needless redraws. The index is captured, so the update applies to
     * whichever row holds that index when the post runs.
     */
    private void setStatusConnected(String deviceName) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(deviceName) && list.get(i).getPhoto() != R.drawable.sign_check) {
                final int finalI = i;
                runOnUiThread(new Runnable()
                {
                    public void run() {
                        list.get(finalI).setPhoto(R.drawable.sign_check);
                        FirestickDevice oldObj = (FirestickDevice) arrayAdapter.getItem(finalI);
                        oldObj.setPhoto(R.drawable.sign_check);
                        arrayAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Clears the icon (photo 0) on every row with this name. The row object itself is captured, so
     * later reordering does not change which row is cleared.
     */
    private void removeConnected(String deviceName) {
        for (final FirestickDevice device : list) {
            if (device.getName().equals(deviceName) && device.getPhoto() != 0) {

                runOnUiThread(new Runnable()
                {
                    public void run() {
                        device.setPhoto(0);
                        arrayAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * A status counts as connected only if it is "Playing" and at most 15000 ms old. Playing 10 s
     * ago gives 10000 <= 15000, so the row gets the check. Playing 20 s ago clears the icon.
     */
    private void checkStatus() {
        Date nowDate = new Date();
        for(String k : deviceStatusHash.keySet() ){
            DeviceStatus status = deviceStatusHash.get(k);
            if (status.getStatus().equals("Playing") && (nowDate.getTime() - status.getStatusDate().getTime()) <= 15000) {
                setStatusConnected(status.getName());
            } else {
                removeConnected(status.getName());
            }
        }
    }

    /**
     * Each call starts a new thread, so sweeps can run at the same time.
     */
    private void checkAllStatuses() {
        new Thread(new Runnable() {
            public void run() {
                checkAllStatusesInThread();
            }
        }).start();
    }

    private void checkAllStatusesInThread() {
        // Sorting first makes the status requests go out in comparator order.
        sortDiscoveredDevices();

        if(allDiscoveredDevices != null && allDiscoveredDevices.size() > 0) {

            Iterator<RemoteMediaPlayer> iterator = allDiscoveredDevices.iterator();
            while(iterator.hasNext()) {

                RemoteMediaPlayer remoteMediaPlayer = null;
                // If next() throws, the sweep stops here.
                try{ remoteMediaPlayer = iterator.next(); }catch(Exception ex){ break; }

                if(remoteMediaPlayer == null) continue;
                // One listener per player, carrying its name and this activity. Replies arrive
                // asynchronously and are not awaited here, hence the delayed readout below.
                FireTvStatusListener ftvsl = new FireTvStatusListener(remoteMediaPlayer.getName(), this);
                remoteMediaPlayer.getStatus().getAsync(ftvsl);
            }

            // The readout is posted to the main thread 5 s later, giving the async replies time to
            // arrive.
            runOnUiThread(new Runnable() {
                public void run()
                {
                    try{
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                checkStatusAfterSeconds();
                            }
                        },  5000);
                    }catch(Exception ex){}
                }
            });
        }
    }

    /**
     * Runs on the main thread from the delayed post and sets one of three icons per player.
     * "Playing" reported 3 s ago gives the check, and any other status reported 3 s ago gives no
     * icon. A missing entry, or one older than 15 s, gives the yellow circle.
     */
    private void checkStatusAfterSeconds() {
        if(allDiscoveredDevices != null && allDiscoveredDevices.size() > 0) {

            Iterator<RemoteMediaPlayer> iterator = allDiscoveredDevices.iterator();
            while (iterator.hasNext()) {
                RemoteMediaPlayer remoteMediaPlayer = null;
                try{ remoteMediaPlayer = iterator.next(); }catch(Exception ex){ break; }
                if(remoteMediaPlayer == null) continue;

                DeviceStatus ds = deviceStatusHash.get(remoteMediaPlayer.getName());

                Date now = new Date();
                if(ds != null && (now.getTime() - ds.getStatusDate().getTime() <= 15000)) {
                    if("Playing".equals(ds.getStatus()))
                        setStatusIcon(remoteMediaPlayer.getName(), R.drawable.sign_check, false);
                    else
                        setStatusIcon(remoteMediaPlayer.getName(), 0, false);
                }else{
                    setStatusIcon(remoteMediaPlayer.getName(), R.drawable.yellow_status_circle, false);
                }
            }
        }
        // The search area is refreshed even when there are no players to check.
        runOnUiThread(new Runnable() {
            public void run()
            {
                showHideTheSearchGif();
            }
        });
    }

    /**
     * Any thread may call this because the visibility change is posted. The area shows when there
     * are no rows and hides otherwise.
     */
    private void showHideTheSearchGif() {
        if(list == null || list.size() == 0){
            runOnUiThread(new Runnable() {
                public void run()
                {
                    search_devices_area.setVisibility(View.VISIBLE);
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                public void run()
                {
                    search_devices_area.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Removes every row with this name, not only the first.
     */
    private void removeElementFromList(String deviceName){
        if(list != null && list.size() > 0){

            Iterator<FirestickDevice> iterator = list.iterator();
            while(iterator.hasNext()){

                FirestickDevice dev = iterator.next();
                if(dev.getName().equals(deviceName)){
                    try{iterator.remove();}catch(Exception ex){}
                }
            }
        }
    }

    /**
     * Sorts the list in place with the same comparator used for discoveredDevices.
     */
    private void sortDiscoveredDevices() {
        Collections.sort(this.allDiscoveredDevices, new FirestickDevicesComparator());
    }

    /**
     * Sets the given icon (0 means none) on each row with this name whose photo differs. This is
     * what the tap handler and the sweep readout use. Each change is posted to the UI thread by
     * index, along with an adapter refresh.
     */
    public void setStatusIcon(String deviceName, Integer iconResource, boolean isSelected) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(deviceName) && list.get(i).getPhoto() != iconResource) {
                final int finalI = i;
                final Integer finalIconResource = iconResource;
                runOnUiThread(new Runnable()
                {
                    public void run() {
                        list.get(finalI).setPhoto(finalIconResource);
                        FirestickDevice oldObj = (FirestickDevice) arrayAdapter.getItem(finalI);
                        oldObj.setPhoto(finalIconResource);
                        arrayAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
