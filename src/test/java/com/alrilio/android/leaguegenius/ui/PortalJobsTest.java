/*
 * Drives the app's screens from log-in through the Dashboard, then checks each outcome both on
 * screen and by reading the server back over HTTP at StandIn.url(). Each step goes through next(),
 * which builds the activity whose Intent the app recorded as started, and runServices(), which
 * drains the started GeniusService intents and runs each one's onHandleIntent on the test thread.
 * Main-looper time moves only inside idle(), settle(), waitFor() and runUntil(), so work the app
 * posts must be followed by one of them before an assertion reads its result. Before each test the
 * ServiceManager instance is reset and the shadow ActivityManager is given a single task.
 */
package com.alrilio.android.leaguegenius.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.CallbackService;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Member portal, web pages, albums and photo upload, gallery, round settings and launch shows,
 * each from the Dashboard of a league log-in, against the server stand-in. Real pixels (NATIVE
 * graphics) let the tests see what images the app got from the stand-in and how it turned photos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortalJobsTest {
    /**
     * Expected colours of the two seeded photos, compared with what pixel() samples from loaded
     * drawables.
     */
    private static final int BLUE = 0xff1565c0;   // seeded photo 1 (album "Opening Night")
    private static final int GREEN = 0xff2e7d32;  // seeded photo 2

    /**
     * The Robolectric application, whose shadow records each activity and service the app starts;
     * next(), runServices() and failRequests() take Intents off those records.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Called before any test runs; the tests use its result as the prefix of every server URL
        // they build or fetch.
        StandIn.url();
    }

    @Before
    public void setUp() {
        // Resets the ServiceManager returned by getInstance() before each test; the same reset is
        // repeated mid-test before logging in as another user.
        ServiceManager.getInstance().destroy();
        // A device always lists the app's own task; WebActivity reads its activity count.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 3;
        // setTasks replaces the shadow's task list with just this entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void memberPortalListsSectionsAndOpensAPage() throws Exception {
        // For this user login() already returns the Dashboard, since click() is applied to it
        // directly.
        Activity dash = login("sam@league.test", "golf2");
        click(dash, R.string.dashboard_member_portal_title);
        Activity portal = next(MemberPortalActivity.class);
        // Runs the fetch the portal started, so its list adapter is filled before the rows are
        // counted.
        runServices();
        ListView sections = portal.findViewById(android.R.id.list);
        assertEquals(2, sections.getAdapter().getCount());
        // drawnText returns the letter a logo tile paints, or "cropped" when its ink touches the
        // tile border, which fails this comparison.
        assertEquals("L", drawnText(row(sections, "League Info").findViewById(R.id.logo)));
        assertEquals("R", drawnText(row(sections, "Results").findViewById(R.id.logo)));

        clickRow(sections, "League Info");
        Activity pages = next(PageListActivity.class);
        runServices();
        ListView list = pages.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount()); // pages Welcome and Rules, pagelet Standings
        // Only asserts that the Welcome row exists; row() throws after its retries if it never
        // appears.
        row(list, "Welcome");
        clickRow(list, "Standings");
        WebActivity web = next(WebActivity.class);
        // A pagelet opens its mobile URL under the server base, here pagelets/1/mobile for pagelet
        // 1.
        assertEquals(StandIn.url() + "pagelets/1/mobile", lastUrl(web));
        assertEquals("Standings", ((TextView) web.findViewById(R.id.title)).getText().toString());
    }

    /**
     * FileChooserResult stands in for the FileChooserParams statics during this test, so the
     * chooser's result can be parsed without a WebView provider.
     */
    @Test
    @Config(shadows = PortalJobsTest.FileChooserResult.class)
    public void webPageCarriesTheSessionAndHandsOffPdfsAndFiles() throws Exception {
        // Logs in only to obtain the session cookie; the screen it returns is not used.
        login("sam@league.test", "golf2");
        // The page "Rules" (id 2), opened with the Intent PageListActivity.launchPage builds and
        // startGeniusActivity completes.
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra(WebActivity.EXTRA_TITLE, "Rules")
                .putExtra(WebActivity.EXTRA_ALLOW_LANDSCAPE, true)
                .setData(Uri.parse(String.format(GeniusApi.URL_PAGE, 2L)))
                .putExtra(GeniusActivity.EXTRA_LEAGUE_ID, 1L)
                .putExtra(GeniusActivity.EXTRA_LEAGUE_NAME, "Thursday Night League")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(GeniusActivity.EXTRA_CAN_MANAGE, false)
                .putExtra(GeniusActivity.EXTRA_LEAGUE_GGID_LOGIN, false);
        // Built directly instead of through next(), so the activity gets exactly the extras listed
        // above.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Lets the page load post its work before the last loaded URL is read.
        idle();
        String url = lastUrl(web);
        // Fetches the same path over HTTP to confirm it is the Rules page; the substring strips
        // the base because get() prepends it again.
        assertTrue(get(url.substring(StandIn.url().length())).contains("Play the ball as it lies"));
        // Only the name=value pair before the first ';' is compared, since any attributes follow
        // it.
        String session = GeniusApi.getRecentSessionCookie(app).split(";")[0];
        assertTrue(session.startsWith("_league_session="));
        // The WebView's cookie store must hold that session for the page URL, so the page is
        // requested with it.
        assertTrue(CookieManager.getInstance().getCookie(url).contains(session));

        WebView view = web.findViewById(R.id.web_webview);
        String pdf = StandIn.url() + "files/rules.pdf";
        // A PDF link returns true, meaning the client takes it over, and the next started activity
        // is an ACTION_VIEW for that URL.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, pdf));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(pdf, viewer.getDataString());
        // An ordinary page URL returns false, so the WebView loads it itself.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, StandIn.url() + "pages/1/mobile"));

        // Array box, so the lambda callback can record what the chooser delivers.
        Uri[][] chosen = new Uri[1][];
        // Passed null FileChooserParams; the client still starts a chooser activity for a result.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> chosen[0] = value, null);
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        // The chooser wraps the real request in EXTRA_INTENT, and that inner Intent asks for
        // images.
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
        // RESULT_OK with one Uri is parsed by FileChooserResult.parseResult into a one-element
        // array handed to the callback.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, chosen[0].length);
        assertEquals(picked, chosen[0][0]);

        // Opened from the regular enter-scores page, a right swipe on the page goes back; a left one does nothing.
        WebActivity fromScores = Robolectric.buildActivity(WebActivity.class,
                new Intent(intent).putExtra("prev_intent_is_regular_enter_scores_page", true)).setup().get();
        idle();
        // fling() sends its events through dispatchTouchEvent, so whatever gesture handling the
        // activity attached to the WebView receives them.
        WebView page = fromScores.findViewById(R.id.web_webview);
        fling(page, 900, 100);
        assertFalse(fromScores.isFinishing());
        fling(page, 100, 900);
        assertTrue(fromScores.isFinishing());
    }

    @Test
    public void uploadFromLibraryAndCameraTurnsThePhotoAndTheAlbumListsIt() throws Exception {
        // This user's league has several albums, so Upload photo opens the album list.
        Activity albums = albums("sam@league.test", "golf2");
        ImageView cover = row(albumList(albums), "Opening Night").findViewById(R.id.album_item_thumb);
        // The cover loads in the background; waitFor keeps idling until the sampled pixel is BLUE
        // or 400 polls have passed.
        waitFor(() -> pixel(cover.getDrawable()) == BLUE); // the cover is the album's first photo
        Activity upload = openAlbum(albums, "Week 1");
        // Album 2 is the one opened here; its photo count before the uploads means the new photos
        // sit at index before and before + 1.
        int before = photos(2).length();

        // Library: a landscape photo the media store says is turned 90 degrees.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A77");
        // 80 by 40, wider than tall, so the uploaded photo is portrait only if the app turned it
        // by 90 degrees.
        byte[] jpeg = landscapeJpeg();
        // The resolver serves these bytes for the picked Uri, and a query on it returns
        // OrientationCursor, which answers 90 for any column.
        shadowOf(upload.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(jpeg));
        shadowOf(upload.getContentResolver()).setCursor(picked, new OrientationCursor(90));
        // Choice 0 is the library; the returned Intent is the one the activity started for a
        // result.
        Intent pick = choose(upload, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        uploadAndWait(upload);
        assertEquals(before + 1, photos(2).length());
        // assertPortrait downloads the newest photo and requires height greater than width.
        assertPortrait(photos(2).getString(before));

        // Camera: the shot lands in the file the app named, with an EXIF "rotate 90" tag.
        Intent shot = choose(upload, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera Intent's EXTRA_OUTPUT holds a file Uri; the test writes the shot there, as a
        // camera app would.
        File file = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(landscapeJpeg());
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // No orientation cursor is registered for this file; the rotation hint is the EXIF tag
        // saved here.
        exif.saveAttributes();
        // The camera result has no data Intent; the app has only the file it named.
        shadowOf(upload).receiveResult(shot, Activity.RESULT_OK, null);
        uploadAndWait(upload);
        assertEquals(before + 2, photos(2).length());
        assertPortrait(photos(2).getString(before + 1));
    }

    @Test
    public void galleryShowsTheAlbumPhotosThroughPicassoAndSwipes() throws Exception {
        // Registers Picasso's ContentProvider under its authority, so Picasso can pick up the
        // application context when the gallery first uses it.
        Robolectric.buildContentProvider(PicassoProvider.class).create(app.getPackageName() + ".com.squareup.picasso");
        Activity upload = openAlbum(albums("sam@league.test", "golf2"), "Opening Night");
        // With no connection the service reports the photo fetch as failed: the blocking dialog goes.
        upload.findViewById(R.id.gallery_btn).performClick();
        // This first GalleryActivity only gets its request started; failRequests then reports that
        // request failed instead of running it.
        next(GalleryActivity.class);
        failRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second attempt, this time with the service run, loads the photos.
        upload.findViewById(R.id.gallery_btn).performClick();
        Activity gallery = next(GalleryActivity.class);
        runServices();
        ViewGroup strip = gallery.findViewById(R.id.linear);
        ImageView box = gallery.findViewById(R.id.picture_box);
        // One thumbnail in the strip per photo of album 1.
        assertEquals(photos(1).length(), strip.getChildCount());
        // Both the main picture (photo 1) and the second thumbnail (photo 2) must arrive through
        // Picasso before any swipe.
        waitFor(() -> pixel(box.getDrawable()) == BLUE && pixel(((ImageView) strip.getChildAt(1)).getDrawable()) == GREEN);

        View root = gallery.findViewById(R.id.root_layout);
        // swipe() calls the root's touch listener directly; x going from 900 to 100 brings up the
        // next photo, and going back from 100 to 900 the previous one.
        swipe(root, 900, 100);
        assertEquals(GREEN, pixel(box.getDrawable()));
        swipe(root, 100, 900);
        assertEquals(BLUE, pixel(box.getDrawable()));
    }

    @Test
    public void roundSettingsToggleRealTimeOnTheStandInAndInTheList() throws Exception {
        // League 1's manager reaches Round settings.
        Activity settings = roundSettings();
        clickRow(settings.findViewById(android.R.id.list), settings.getString(R.string.round_settings_real_time_mode_title));
        Activity edit = next(EditRoundSettingsActivity.class);
        runServices();
        ListView rounds = edit.findViewById(android.R.id.list);
        // Three rounds; round 101 on the server is the one shown as Week 1.
        assertEquals(3, rounds.getAdapter().getCount());
        // The checks must mirror the server's real_time_mode: Week 1 off, Week 2 on.
        assertFalse(round(101).getBoolean("real_time_mode"));
        assertFalse(check(rounds, "Week 1").isChecked());
        assertTrue(check(rounds, "Week 2").isChecked());

        // Each click starts an update request; runServices runs it, so the server and then the row
        // reflect the new value.
        check(rounds, "Week 1").performClick();
        runServices();
        assertTrue(round(101).getBoolean("real_time_mode"));
        assertTrue(check(rounds, "Week 1").isChecked());

        check(rounds, "Week 1").performClick(); // and back, as the round was
        runServices();
        assertFalse(round(101).getBoolean("real_time_mode"));
        assertFalse(check(rounds, "Week 1").isChecked());
    }

    @Test
    public void launchShowsSendsTheRoundsTvPageToTheTvAndShowsItPlaying() throws Exception {
        Activity settings = roundSettings();
        clickRow(settings.findViewById(android.R.id.list), settings.getString(R.string.round_launch_shows));
        Activity rounds = next(RoundListActivity.class);
        runServices();
        clickRow(rounds.findViewById(android.R.id.list), "Week 2");
        LaunchShowsActivity shows = next(LaunchShowsActivity.class);
        // The action bar shows a fixed title, not the league name.
        assertEquals("League App", shows.getSupportActionBar().getTitle().toString());
        settle(11); // discovery, then the status sweep 5 s later and its check 5 s after that
        ListView tvs = shows.findViewById(R.id.firestick_device);
        // Exactly one TV found; the search area hides once a device is listed, and its check mark
        // is hidden before anything is sent to it.
        assertEquals(1, tvs.getAdapter().getCount());
        assertEquals(View.GONE, shows.findViewById(R.id.search_devices_area).getVisibility());
        assertEquals(View.GONE, row(tvs, "Living Room TV").findViewById(R.id.sign_check).getVisibility());

        clickRow(tvs, "Living Room TV");
        // Each page load the TV side makes is logged under this tag, so the newest entry must be
        // this click's page.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("StandInTvPlayer");
        // Round 102 is Week 2; the URL sent to the TV asks for its tvtournaments page with
        // firetv=true.
        String page = StandIn.url() + "leagues/1/rounds/102/tvtournaments?firetv=true";
        assertEquals("Living Room TV loads " + page, log.get(log.size() - 1).msg);
        // Fetching that page confirms it is Week 2's leaderboard.
        assertTrue(get(page.substring(StandIn.url().length())).contains("Week 2 Leaderboard"));
        assertEquals(View.VISIBLE, row(tvs, "Living Room TV").findViewById(R.id.sign_check).getVisibility());

        shows.findViewById(R.id.refresh_icon).performClick();
        // settle(6) advances the looper 6 seconds in 250 ms steps while the app's threads get real
        // time to answer the status request.
        settle(6);
        // deviceStatusHash is a static map keyed by device name, read directly for the status
        // stored after the refresh.
        assertEquals("Playing", LaunchShowsActivity.deviceStatusHash.get("Living Room TV").getStatus());
        assertEquals(View.VISIBLE, row(tvs, "Living Room TV").findViewById(R.id.sign_check).getVisibility());
        assertEquals(View.GONE, row(tvs, "Living Room TV").findViewById(R.id.yellow_question).getVisibility());
        // The device row sits below the header row (back arrow, title, refresh).
        int[] header = new int[2], device = new int[2];
        shows.findViewById(R.id.refresh_icon).getLocationInWindow(header);
        row(tvs, "Living Room TV").getLocationInWindow(device);
        // The row's top must be at or below the refresh icon's top plus its height, so the two do
        // not overlap.
        assertTrue(device[1] >= header[1] + shows.findViewById(R.id.refresh_icon).getHeight());
    }

    @Test
    public void uploadFailureEmptyAlbumAndEmptyAlbumList() throws Exception {
        // The picked photo is gone by the time it is uploaded: the failure message, nothing sent.
        Activity upload = openAlbum(albums("sam@league.test", "golf2"), "Week 1");
        // Count before the attempt, so a failed upload must leave it unchanged.
        int before = photos(2).length();
        Intent pick = choose(upload, 0);
        // The data Uri names a file in the cache directory that was never created.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(upload.getCacheDir(), "deleted.jpg"))));
        // Toast count first, so only a toast shown after the click ends the wait.
        int toasts = ShadowToast.shownToastCount();
        upload.findViewById(R.id.upload_btn).performClick();
        runUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(upload.getString(R.string.upload_photo_failure), ShadowToast.getTextOfLatestToast());
        // The upload button is hidden after the attempt even though it failed.
        assertEquals(View.GONE, upload.findViewById(R.id.upload_btn).getVisibility());
        assertEquals(before, photos(2).length());

        // An album without photos: the gallery says so and closes.
        ServiceManager.getInstance().destroy();
        // Picasso's provider is registered again for the gallery opened under the new log-in.
        Robolectric.buildContentProvider(PicassoProvider.class).create(app.getPackageName() + ".com.squareup.picasso");
        // This manager belongs to several leagues; Senior Match Play is picked from the list.
        Activity matchDay = dashboard("alex@league.test", "golf1", "Senior Match Play");
        click(matchDay, R.string.dashboard_upload_photo_title);
        runServices();
        Activity single = next(UploadPhotoActivity.class); // the league's only album opens directly
        single.findViewById(R.id.gallery_btn).performClick();
        Activity gallery = next(GalleryActivity.class);
        runServices();
        // With zero photos the gallery shows this toast and finishes itself.
        assertEquals(gallery.getString(R.string.there_are_no_photos_uploaded_in_this_album), ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());

        // A league without albums: the Dashboard says so and stays.
        ServiceManager.getInstance().destroy();
        // This user's league has no albums.
        Activity dash = login("rory@league.test", "golf6");
        while (shadowOf(app).getNextStartedActivity() != null) ; // (the screens asked for so far)
        // The queue of started activities was emptied just above, so the assertNull below sees
        // only what this click started.
        click(dash, R.string.dashboard_upload_photo_title);
        runServices();
        assertEquals(dash.getString(R.string.albums_empty), ShadowToast.getTextOfLatestToast());
        // Nothing started: the Dashboard stays where it is.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchShowsSettingIsKeptInTheRoundTable() throws Exception {
        login("alex@league.test", "golf1"); // the league's manager
        // Fetches league 1's rounds in settings mode first, so the local round table holds round
        // 102 before it is updated.
        service(new Intent(app, GeniusService.class).setAction(GeniusService.ACTION_FETCH_LEAGUE_ROUNDS)
                .putExtra(GeniusService.EXTRA_LEAGUE_ID, 1L).putExtra(GeniusService.EXTRA_ROUND_MODE, "settings"));
        // True then false, so the second pass proves the flag can be cleared as well as set.
        for (boolean value : new boolean[]{true, false}) {
            service(new Intent(app, GeniusService.class).setAction(GeniusService.ACTION_UPDATE_ROUND_SETTINGS)
                    .putExtra(GeniusService.EXTRA_LEAGUE_ID, 1L).putExtra(GeniusService.EXTRA_ROUND_ID, 102L)
                    .putExtra(GeniusService.EXTRA_ROUND_SETTINGS_PARAM_NAME, "launch_shows")
                    .putExtra(GeniusService.EXTRA_ROUND_SETTINGS_PARAM_VALUE, value));
            // Checks the server's value for round 102.
            assertEquals(value, round(102).getBoolean("launch_shows"));
            // Reads the app's own Round provider, where the value is kept as 1 or 0.
            try (Cursor c = app.getContentResolver().query(GeniusModel.Round.CONTENT_URI, new String[]{"launch_shows"},
                    "round_id=102", null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(value ? 1 : 0, c.getInt(0));
            }
        }
    }

    // ---- the screens on the way ----

    /** Dashboard -> Upload photo: the album list of the league (it has several albums). */
    private Activity albums(String email, String password) throws Exception {
        Activity dash = login(email, password);
        click(dash, R.string.dashboard_upload_photo_title);
        runServices();
        // next() fails the test if the started screen is not an AlbumListActivity.
        return next(AlbumListActivity.class);
    }

    private static Activity openAlbum(Activity albums, String name) {
        // Clicking an album row must start UploadPhotoActivity for that album.
        clickRow(albumList(albums), name);
        return next(UploadPhotoActivity.class);
    }

    private static ListView albumList(Activity albums) {
        return albums.findViewById(android.R.id.list);
    }

    /** The manager's Dashboard of league 1 -> Round settings. */
    private Activity roundSettings() throws Exception {
        Activity dash = dashboard("alex@league.test", "golf1", "Thursday Night League");
        click(dash, R.string.dashboard_round_settings_title);
        runServices();
        return next(RoundSettingsActivity.class);
    }

    /** Logs in a user with several leagues and picks one from the league list. */
    private Activity dashboard(String email, String password, String league) throws Exception {
        Activity leagues = login(email, password);
        // Picks the league by its row text in the league list the log-in opened.
        clickRow(leagues.findViewById(android.R.id.list), league);
        return next(DashboardActivity.class);
    }

    private static Activity login(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Switches the log-in screen to the e-mail form before its fields are filled.
        login.findViewById(R.id.email_layout).performClick();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        // Runs the log-in request, so the app starts the next screen.
        runServices();
        // Accepts any Activity, because the next screen is the Dashboard or a league list
        // depending on the user.
        return next(Activity.class);
    }

    /** Taps the photo circle and the n-th choice (0 library, 1 camera); returns the Intent sent out. */
    private Intent choose(Activity upload, int item) {
        // Declares a camera, so the dialog also offers the camera as choice 1.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        upload.findViewById(R.id.upload_photo).performClick();
        // Clicks the choice in the latest dialog, which is the one the photo circle opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        return shadowOf(upload).getNextStartedActivityForResult().intent;
    }

    private static void uploadAndWait(Activity upload) throws Exception {
        // Counts toasts first, so a success toast from an earlier upload cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        upload.findViewById(R.id.upload_btn).performClick();
        runUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(upload.getString(R.string.upload_photo_success), ShadowToast.getTextOfLatestToast());
    }

    private static CheckedTextView check(ListView rounds, String name) {
        // The check mark inside the round's row, which both shows and toggles real-time mode.
        return row(rounds, name).findViewById(R.id.round_settings_item_check);
    }

    // ---- the stand-in, over HTTP ----

    private static String get(String path) throws Exception {
        // Plain HTTP GET on the server; the body is decoded as UTF-8.
        try (InputStream in = new URL(StandIn.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONArray photos(long album) throws Exception {
        return new JSONArray(get("api/albums/" + album + "/photos"));
    }

    private static JSONObject round(long id) throws Exception {
        // Each entry wraps a round's fields under a "round" key; an id not found fails the test.
        JSONArray rounds = new JSONArray(get("api/leagues/1/rounds?mode=settings"));
        for (int i = 0; i < rounds.length(); i++) {
            JSONObject r = rounds.getJSONObject(i).getJSONObject("round");
            if (r.getLong("id") == id) return r;
        }
        throw new AssertionError("no round " + id);
    }

    private static void assertPortrait(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            // The failure message gives the size as width x height.
            assertTrue(b.getWidth() + "x" + b.getHeight(), b.getHeight() > b.getWidth());
        }
    }

    // ---- pictures ----

    private static byte[] landscapeJpeg() {
        // An 80 by 40 bitmap filled with one colour and compressed as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff00aa00);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int pixel(Drawable d) {
        // Returns 0 when there is no bitmap yet, so a wait comparing against BLUE or GREEN keeps
        // polling.
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) return 0;
        // Samples pixel (2, 2), just inside the corner, which a one-colour image shows at any size
        // from 3 by 3.
        return ((BitmapDrawable) d).getBitmap().getPixel(2, 2);
    }

    /** The text a tile draws on its view, or "cropped" when its ink reaches the tile's edge. */
    private static String drawnText(View tile) {
        StringBuilder text = new StringBuilder();
        // Uses the tile's laid-out size, so the tile must already be measured; createBitmap
        // rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        // A Canvas subclass records every string drawn and still paints it, so the bitmap also
        // gets the ink.
        tile.draw(new Canvas(b) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(s);
                super.drawText(s, x, y, paint);
            }
        });
        // Only border pixels matter; any non-transparent one means the text reaches the edge.
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                boolean edge = x == 0 || y == 0 || x == b.getWidth() - 1 || y == b.getHeight() - 1;
                if (edge && b.getPixel(x, y) != 0) return "cropped";
            }
        }
        return text.toString();
    }

    /** A fling across the view, as a finger makes it. */
    private static void swipe(View v, float fromX, float toX) {
        // Calls the view's touch listener directly, bypassing dispatch, so the view must have one
        // set.
        View.OnTouchListener touch = shadowOf(v).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // Down at fromX, a move at the midpoint, then up at toX, 40 ms in all at y 500; swipe(900,
        // 100) moves through x 500.
        touch.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        touch.onTouch(v, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        touch.onTouch(v, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 500, 0));
        // Lets whatever the listener posted, such as a picture change, run before the caller
        // asserts.
        idle();
    }

    /** A finger's fling across the view, dispatched to it as the window does. */
    private static void fling(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        // Three moves at a quarter, half and three quarters of the way, 10 ms apart; for 900 to
        // 100 they fall at 700, 500 and 300.
        for (int i = 1; i <= 3; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 500, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 500, 0));
        // Runs what the gesture posted, such as a finish.
        idle();
    }

    // ---- lists, screens, loopers, services ----

    private static String lastUrl(WebActivity web) {
        // The WebView shadow records the last URL given to it to load.
        return shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
    }

    /**
     * The list's row showing this text, once the list's loader has delivered it. The list is laid
     * out tall enough for every row, where it stands on its screen and at its own width.
     */
    private static View row(ListView list, String text) {
        // Up to 200 tries, each idling the looper and sleeping 25 ms, to wait for loaders that
        // fill the list in the background.
        for (int n = 0; n < 200; n++) {
            idle();
            // Falls back to a width of 1080 when the list is not laid out yet.
            int width = list.getWidth() > 0 ? list.getWidth() : 1080;
            // An exact 1920 height makes the list create child views for every row that fits,
            // which the loop below then scans.
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                // find() matches the exact text anywhere within the row's views.
                if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void clickRow(ListView list, String text) {
        View row = row(list, text);
        // The row's adapter position, from which the item id is also read.
        int position = list.getPositionForView(row);
        // Reports the click with the adapter's id for that position, as a tap on the row would.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Clicks the dashboard entry with this title and lets its 400 ms close animation run. */
    private static void click(Activity dash, int title) {
        // Searches the whole window for a TextView showing the title text.
        View item = find(dash.getWindow().getDecorView(), dash.getString(title));
        assertNotNull(item);
        while (item.getId() != R.id.root_layout) item = (View) item.getParent();
        item.performClick();
        // idle() runs 600 ms of looper time, covering the 400 ms animation.
        idle();
    }

    private static View find(View v, String text) {
        // contentEquals compares against the CharSequence, so styled text matches on its
        // characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Starts the screen the app asked for last, which must be a cls. */
    private static <T extends Activity> T next(Class<T> cls) {
        // Takes one Intent off the shadow's record of started activities.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", i);
        try {
            // The Intent's component may name a subclass of cls; next(Activity.class) therefore
            // accepts any screen.
            Class<? extends Activity> started = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            assertTrue(started.getName(), cls.isAssignableFrom(started));
            // Builds the started class with the app's own Intent and takes it to resumed before
            // idling.
            T a = cls.cast(Robolectric.buildActivity(started, i).setup().get());
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 600 ms, advancing the shadow clock by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets the given seconds pass on the main looper, with time for the app's own threads. */
    private static void settle(int seconds) throws InterruptedException {
        // Four steps per second, each sleeping 20 ms of real time for background threads and then
        // advancing the looper 250 ms; settle(11) is 44 steps, 11 seconds of looper time.
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 polls, each a 25 ms sleep plus a 600 ms idle.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for background work (AsyncTasks, delayed posts), running every service it starts. */
    private static void runUntil(BooleanSupplier condition) throws Exception {
        // Up to 100 polls, each a 25 ms sleep plus a pass of runServices.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            runServices();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs on this thread every GeniusService intent the app started (and those they lead to). */
    private static void runServices() throws Exception {
        // At most 100 service Intents per call, returning as soon as none is pending.
        for (int n = 0; n < 100; n++) {
            idle();
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (i == null) return;
            // Intents for other service classes are taken off the queue and not run.
            if (GeniusService.class.getName().equals(i.getComponent().getClassName())) service(i);
        }
    }

    /** Reports every request started so far as failed, as the service does with no connection. */
    private static void failRequests() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ResultReceiver receiver = i.getParcelableExtra(ServiceManager.EXTRA_RESULT_RECEIVER);
            // Pending Intents without a receiver are only taken off the queue.
            if (receiver == null) continue; // the timer's resend of undelivered scores has none
            // Sends RUNNING then FAILURE with the Intent's own extras, so the caller sees a
            // request that started and then failed.
            receiver.send(ServiceManager.STATUS_RUNNING, i.getExtras());
            receiver.send(ServiceManager.STATUS_FAILURE, i.getExtras());
        }
        idle();
    }

    private static void service(Intent i) throws Exception {
        // onHandleIntent is looked up on CallbackService and called through reflection with access
        // checks off, so it runs synchronously on the test thread.
        Method handle = CallbackService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // A fresh GeniusService is built and created for each Intent.
        handle.invoke(Robolectric.buildService(GeniusService.class, i).create().get(), i);
        idle();
    }

    /** The media store's answer for a picked photo: its orientation column. */
    private static final class OrientationCursor extends BaseCursor {
        /**
         * The orientation, in degrees, that every query on the picked photo reports.
         */
        private final int degrees;

        OrientationCursor(int degrees) {
            this.degrees = degrees;
        }

        @Override
        public int getCount() {
            // One row, so a query on the picked photo finds a single result.
            return 1;
        }

        @Override
        public boolean moveToFirst() {
            // Reports success without moving anywhere, since the only row needs no position.
            return true;
        }

        @Override
        public int getInt(int column) {
            // Answers every column with the same degrees, so the column index the app asks for
            // does not matter.
            return degrees;
        }

        @Override
        public void close() {
        }
    }

    /**
     * Robolectric has no WebView provider, whose statics parse a file chooser's result; this
     * answers as the provider does for one picked file (null when nothing was picked).
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FileChooserResult {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // A single Uri only when RESULT_OK arrives with data carrying a Uri; every other case
            // yields null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null;
        }
    }
}
