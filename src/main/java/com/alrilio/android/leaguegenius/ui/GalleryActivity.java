/*
 * Shows the photos of one album. onCreate styles the screen in the league colour saved in shared
 * preferences, then asks the background service for the album's photos. onServiceResult fills a
 * horizontal strip with one thumbnail per returned URL and loads the first photo into the large
 * picture box. currentPosition is the shared index of the shown photo: thumbnail taps, swipes on
 * the root layout and, on API 21 and up, scrolling the strip all update it and copy that
 * thumbnail's drawable into the picture box. A blocking loading dialog opens on status 3 and
 * closes on status 4, on status 5 or in onDestroy.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.utils.OnSwipeTouchListener;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class GalleryActivity extends GeniusActivity {

    /**
     * Static, so it is shared by every instance; onCreate rebuilds it from the three stored colour
     * strings.
     */
    private static int leagueColor;
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static final String SERVICE_CLIENT_TAG = "gallery";
    private ArrayList photos;
    private ImageView pictureBox;
    private LinearLayout layout;
    private RelativeLayout rootLayout;
    private HorizontalScrollView horizontalScrollView;
    private Typeface proximaNovaFont, proximaNovaFontBold;
    private TextView title, backArrow;
    /**
     * currentPosition indexes the children of layout, which matches each thumbnail's view id
     * because ids are assigned 0 to n-1. sizePerItem is the scroll step for swipes and the divisor
     * that maps scroll offset to a thumbnail.
     */
    private int currentPosition = 0, sizePerItem;
    private static SharedPreferences mLeagueColors;
    private String red_code, blue_code, green_code;
    private ProgressDialog mProgressDialog;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_gallery);
        Fabric.with(this, new Crashlytics());

        try {
            // mLeagueId and mLeagueName are the static values GeniusActivity.onCreate read from
            // the intent; any exception from these report keys is swallowed so screen setup
            // continues.
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch (Exception e) {

        }

        getSupportActionBar().hide();

        backArrow = (TextView)findViewById(R.id.menu_img);
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/fontawesome.ttf" );
        backArrow.setTypeface(font);
        // The arrow glyph comes from a string resource and is drawn with the icon font set just
        // above.
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));

        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, 0);

        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);
        // Arguments go in red, green, blue order; e.g. "255", "128", "0" gives opaque 0xFFFF8000.
        // If any key is missing, parseInt receives null and throws, so the colours must be saved
        // before this screen opens.
        leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        backArrow.setTextColor(leagueColor);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Adds a pressed highlight only; the listener returns false, so the click above still
        // runs.
        backArrow.setOnTouchListener(getOnTouchListenerEffect());

        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);
        title.setText(getString(R.string.upload_photo_gallery));

        pictureBox = (ImageView) findViewById(R.id.picture_box);

        layout = (LinearLayout) findViewById(R.id.linear);
        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontal_scroll);
        // Before the first layout pass the strip measures 0 wide, so this step becomes a twentieth
        // of the display width, e.g. 54 px on a 1080 px screen.
        sizePerItem = Math.abs(horizontalScrollView.getChildAt(0).getMeasuredWidth() - getWindowManager().getDefaultDisplay().getWidth()/20);
        if (Build.VERSION.SDK_INT >= 21) {
            horizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    try {
                        int pos = horizontalScrollView.getScrollX();
                        // Content width minus display width is the strip's scroll range; dividing
                        // it by 20 gives the pixels per thumbnail. E.g. 3080 - 1080 = 2000, step
                        // 100, scrollX 450 selects child 4.
                        int widthOfOneThird = (horizontalScrollView.getChildAt(0).getMeasuredWidth() - getWindowManager().getDefaultDisplay().getWidth());

                        sizePerItem = widthOfOneThird / 20;
                        // A range under 20 px makes the step 0 and the division throws. An index
                        // past the last child gives null and the drawable call throws. The catch
                        // below ignores both.
                        ImageView image = (ImageView) layout.getChildAt(pos / sizePerItem);
                        currentPosition = pos / sizePerItem;
                        pictureBox.setImageDrawable(image.getDrawable());
                    } catch (Exception e) {

                    }

                }
            });
        }

        // The application context is passed to the swipe helper; swipes anywhere on the root
        // layout step through the photos.
        rootLayout.setOnTouchListener(getSwipeListener(getApplicationContext()));

        // Changing the scrollbar's colour to be the league colors
        try {
            // Reaches View's internal scroll cache and scroll bar by reflection to recolour the
            // horizontal thumb. If a platform build lacks these members, the exception is printed
            // and the default scrollbar stays.
            Field f = View.class.getDeclaredField("mScrollCache");
            f.setAccessible(true);
            Object obj = f.get(horizontalScrollView); //scroll cache object

            f = obj.getClass().getDeclaredField("scrollBar");
            f.setAccessible(true);
            obj = f.get(obj); //scroll bar object

            Method handleDrawableSetter = obj.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
            handleDrawableSetter.setAccessible(true);

            ColorDrawable colorDrawable = new ColorDrawable(leagueColor);
            handleDrawableSetter.invoke(obj,colorDrawable);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to 0 when the caller supplied no album id.
        long albumId = getIntent().getLongExtra("com.alrilio.android.leaguegenius.extra.ALBUM_ID", 0);
        getPhotos(albumId, mLeagueId);
    }

    /**
     * The intent only carries the action and album id; startGeniusTask copies them into a
     * ServiceTask filed under this screen's tag, and the outcome returns through onServiceResult.
     */
    private void getPhotos(long albumId, long leagueId) {
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.GET_GALLERY_PHOTOS");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.ALBUM_ID", albumId);

        startGeniusTask(intent);
    }

    @Override
    public void onServiceResult(ServiceTask task, int status, Bundle result) {
        // The base class toggles the window progress indicator and sets mFinishedFirstTask on
        // status 4 or 5.
        super.onServiceResult(task, status, result);

        // The dialog cannot be cancelled, so it stays until status 4 or 5 or onDestroy closes it.
        if(status == 3){
            mProgressDialog = ProgressDialog.show(this, null,
                    getString(R.string.loading_gallery), true, false);
        }

        else if (status == 4) {
            // Getting rid of the loading dialog
            if(mProgressDialog != null){
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                }
            }

            // The service returns the album's photo URLs as strings under "photos".
            photos = result.getStringArrayList("photos");

            // For an empty album the toast shows and the screen finishes; the loop below then runs
            // zero times.
            if(photos.size() == 0){
                Toast.makeText(this, getString(R.string.there_are_no_photos_uploaded_in_this_album), Toast.LENGTH_LONG).show();
                finish();
            }

            for(int i = 0; i < photos.size(); i++){
                // Copied into a local so the click listener can capture it; it is both the view id
                // and the child index in layout.
                int id = i;
                ImageView imageView = new ImageView(this);
                imageView.setId(id);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int padding = 2;
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Picasso loads asynchronously, so taps and swipes copy whatever drawable the
                // thumbnail holds at that moment.
                Picasso.get().load(photos.get(i).toString()).into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition = id;
                        pictureBox.setImageDrawable(imageView.getDrawable());
                    }
                });

                layout.addView(imageView);

                // The first photo is loaded straight into the picture box, matching the initial
                // currentPosition of 0.
                if(i == 0){
                    Picasso.get().load(photos.get(0).toString()).into(pictureBox);
                }

            }
        }

        else if (status == 5) {
            // A failed fetch only takes the loading dialog down.
            if(mProgressDialog != null){
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

    private OnSwipeTouchListener getSwipeListener(Context context){

        OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener(context){

            // Steps back one photo, clamped at 0, shows that thumbnail's drawable and scrolls the
            // strip back by sizePerItem.
            public void onSwipeRight() {
                try {
                    currentPosition--;
                    if(currentPosition == -1){
                        currentPosition = 0;
                    }
                    ImageView imageView = (ImageView) layout.getChildAt(currentPosition);
                    pictureBox.setImageDrawable(imageView.getDrawable());
                    horizontalScrollView.scrollTo(horizontalScrollView.getScrollX() - sizePerItem, 0);
                } catch (Exception e) {

                }

            }
            // Steps forward, clamped to the last photo; with 5 photos, 4 becomes 5 and is reset to
            // 4. Before results arrive, photos is null and the exception is ignored.
            public void onSwipeLeft() {
                try {
                    currentPosition++;
                    if(currentPosition == photos.size()){
                        currentPosition = photos.size() - 1;
                    }
                    ImageView imageView = (ImageView) layout.getChildAt(currentPosition);
                    pictureBox.setImageDrawable(imageView.getDrawable());
                    horizontalScrollView.scrollTo(horizontalScrollView.getScrollX() + sizePerItem, 0);

                } catch (Exception e) {

                }

            }

        };

        return swipeTouchListener;
    }

    private View.OnTouchListener getOnTouchListenerEffect() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                        break;
                    case MotionEvent.ACTION_UP:
                        backArrow.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                // Returning false leaves the event unconsumed, so the back arrow's click listener
                // still calls finish.
                return false;
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Closes a still-visible loading dialog before the window goes away.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected String getServiceClientTag() {
        // ServiceManager keys this screen's listener and tasks by this tag. GeniusActivity
        // registers it in onResume and unregisters it in onPause, then replays each task's most
        // recent result on resume.
        return SERVICE_CLIENT_TAG;
    }
}
