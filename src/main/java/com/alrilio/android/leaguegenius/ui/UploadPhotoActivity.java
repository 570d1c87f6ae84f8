/*
 * Lets the user pick a photo from the device image library or take one with the camera, preview it
 * in a circular view, and hand it to a background service for upload into the album named by the
 * launching intent. The chosen source is kept in currentUri and isFile until the upload button
 * passes them to uploadPhoto. uploadPhoto decodes a downsampled bitmap on a background thread,
 * then on the main thread builds a GeniusService intent and starts it after a short delay. The
 * service reports back through onServiceResult, which shows or dismisses the progress dialog and
 * resets the preview on success.
 */
package com.alrilio.android.leaguegenius.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.utils.ImageRotate;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UploadPhotoActivity extends GeniusActivity {

    /**
     * Shared-preferences file holding the league color as three decimal strings under red_code,
     * green_code and blue_code.
     */
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    public static final String EXTRA_ALBUM_ID = "album_id";
    /**
     * Request codes that onActivityResult uses to tell a library pick from a camera capture.
     */
    private static final int REQUEST_PHOTO_PICK = 1;
    private static final int REQUEST_PHOTO_CAMERA = 2;
    private static final String SERVICE_CLIENT_TAG = "upload_photo";
    private static final int DIALOG_SELECT_SOURCE = 1;

    /**
     * Static, so shared by every instance of this screen; onCreate overwrites leagueColor each
     * time it runs.
     */
    private static SharedPreferences mLeagueColors;
    private static int leagueColor;


    Context context;
    private ImageView mUploadImage;
    private CircleImageView uploadPhoto;
    private ProgressDialog mProgress;
    private long mAlbumId;
    public String mPhotoFileName;
    private TextView gallery;
    private TextView text;
    private TextView title;
    private Button uploadBtn;
    private TextView backArrow;
    private TextView menuImage;
    private Typeface proximaNovaFont;
    private Typeface proximaNovaFontBold;
    private String red_code;
    private String blue_code;
    private String green_code;

    /**
     * Pending selection: when isFile is true, currentUri holds a bare filesystem path that is
     * decoded with decodeFile; when false, it is a content URI read through the content resolver.
     */
    private Uri currentUri;
    private boolean isFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_upload_photo);
        Fabric.with(this, new Crashlytics());

        // Any failure while setting the crash-report keys is swallowed, so it cannot stop the
        // screen from being built.
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
        } catch (Exception e) {

        }

        // Runtime permissions exist only from API 23, so the camera permission is requested only
        // there; onCreate carries on without waiting for the answer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1);
            }
        }

        getSupportActionBar().hide();
        context = this.getApplicationContext();
        // With no album extra, mAlbumId is 0.
        mAlbumId = getIntent().getLongExtra(EXTRA_ALBUM_ID, 0);

        mUploadImage = (ImageView) findViewById(R.id.upload_photo_image);

        menuImage = (TextView) findViewById(R.id.menu_img);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(iconFont);
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);

        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);

        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        // If any component string is missing, parseInt(null) throws and the catch picks a fallback
        // color by package name. Example: red "255", green "128", blue "0" gives Color.rgb(255,
        // 128, 0). Green is passed before blue even though the preferences are read in the order
        // red, blue, green.
        try {
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } catch (Exception e) {
            if (getPackageName().equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }

        gallery = (TextView) findViewById(R.id.gallery_btn);
        uploadBtn = (Button) findViewById(R.id.upload_btn);

        gallery.setTextColor(leagueColor);
        uploadBtn.setBackgroundColor(leagueColor);
        gallery.setTypeface(proximaNovaFont);


        text = (TextView) findViewById(R.id.text);
        text.setTypeface(proximaNovaFont);

        uploadPhoto = (CircleImageView) findViewById(R.id.upload_photo);
        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] items;
                // Library is always item 0 and camera is item 1 only when the device has a camera,
                // so "which" can be 1 only when the camera entry was listed.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    items = new String[2];
                    items[0] = getString(R.string.dialog_upload_photo_item_library);
                    items[1] = getString(R.string.dialog_upload_photo_item_camera);
                } else {
                    items = new String[1];
                    items[0] = getString(R.string.dialog_upload_photo_item_library);
                }

                new AlertDialog.Builder(UploadPhotoActivity.this)
                        .setTitle(getString(R.string.dialog_upload_photo_title))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        launchGallery();
                                        break;
                                    case 1:
                                        launchCamera();
                                        break;
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });

        // Returns to the dashboard with CLEAR_TOP and passes the current league id along.
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                startGeniusActivity(intent);
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.ALBUM_ID", mAlbumId);
                startGeniusActivity(intent);
            }
        });
        gallery.setOnTouchListener(getOnTouchListenerEffect());

        uploadBtn.setTypeface(proximaNovaFontBold);
        // Uploads whatever onActivityResult last stored in currentUri and isFile.
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadPhoto(currentUri, isFile);
            }
        });

        backArrow = (TextView) findViewById(R.id.back_image);
        backArrow.setTypeface(iconFont);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Gray while pressed and white for any other touch action. Returning false lets the click
        // listener below still receive the tap.
        backArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    backArrow.setBackgroundColor(Color.WHITE);
                } else {
                    backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                }
                return false;

            }
        });

        // Derives the same league color again, with the same fallback, into a local value used
        // only for the back arrow.
        final SharedPreferences leagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        red_code = leagueColors.getString("red_code", null);
        blue_code = leagueColors.getString("blue_code", null);
        green_code = leagueColors.getString("green_code", null);
        int color;
        try {
            color = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } catch (Exception e) {
            if (getPackageName().equals("com.golfgenius.android.usgatm")) {
                color = getResources().getColor(R.color.genius_red);
            } else {
                color = getResources().getColor(R.color.genius_orange);
            }
        }
        backArrow.setTextColor(color);

        // The show_back_btn extra chooses which navigation control is visible. When the extra is
        // absent, the hamburger menu is shown and the back arrow is hidden.
        final boolean intentIsPopup = getIntent().getBooleanExtra("show_back_btn", false);
        if (!intentIsPopup) {
            backArrow.setVisibility(View.INVISIBLE);
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.INVISIBLE);
            backArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Press highlight for the gallery link: gray on down, transparent on up. Returning false
     * leaves click handling to the click listener.
     */
    private View.OnTouchListener getOnTouchListenerEffect() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        gallery.setBackgroundColor(Color.rgb(213, 213, 213));
                        break;

                    case MotionEvent.ACTION_UP:
                        gallery.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return false;
            }
        };
    }


    public void launchGallery() {

        // The picker returns its selection as a content URI in the result intent's data, handled
        // under REQUEST_PHOTO_PICK.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, REQUEST_PHOTO_PICK);
    }

    public void launchCamera() {
        // The name depends only on the league and album ids, so league 12 and album 34 always give
        // bitmap_12_34.tmp and a new capture overwrites the last one. onActivityResult rebuilds
        // this exact path, so both places must stay in step.
        final String filename = "bitmap_" + mLeagueId + "_" + mAlbumId + ".tmp";
        // The file goes under Android/data/<package>/img on external storage when it is mounted,
        // otherwise under img in the app's internal files directory.
        final boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        final String tempDir;
        if (mounted) {
            final File tempDirFileReturn = Environment.getExternalStorageDirectory();
            tempDir = tempDirFileReturn + File.separator + "Android/data" + File.separator + getPackageName() + File.separator + "img";
        } else {
            final File filesDir = getFilesDir();
            tempDir = filesDir + File.separator + "img";
        }
        final File tempFile = new File(tempDir + File.separator + filename);
        try {
            // Missing parent directories are created first; if creation fails the error is logged
            // and the camera is never launched.
            if (!tempFile.exists()) {
                tempFile.getParentFile().mkdirs();
                tempFile.createNewFile();
            }
        } catch (IOException e) {
            Log.e("GTG", "Could not create photo file", e);
            return;
        }

        mPhotoFileName = tempFile.getAbsolutePath();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        final Uri cameraURI = Uri.fromFile(tempFile);

        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraURI);
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(cameraIntent, REQUEST_PHOTO_CAMERA);
    }

    /**
     * Builds and shows the dialog only when none exists, so repeated progress results reuse one
     * dialog. Cancelling it finishes the activity.
     */
    public void showProgressDialog() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setMessage(getString(R.string.upload_photo_progress));
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            mProgress.show();
        }
    }

    /**
     * Clearing the field lets the next showProgressDialog create a fresh dialog.
     */
    public void dismissProgressDialog() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle data) {
        // Codes 2 and 3 both show progress. Code 4 is handled as success: it restores the
        // placeholder and clears the stored selection. Code 5 shows the failure toast and hides
        // the upload button, but keeps currentUri, isFile and the circular preview. Only
        // mUploadImage is cleared in that case.
        switch (resultCode) {
            case 2:
            case 3:
                showProgressDialog();
                showProgress(true);
                break;
            case 4:
                dismissProgressDialog();
                showProgress(false);
                uploadBtn.setVisibility(View.GONE);
                text.setText(getResources().getString(R.string.dialog_upload_photo_upload_title));
                uploadPhoto.setImageResource(R.drawable.upload_camera_placeholder);
                Toast.makeText(this, R.string.upload_photo_success, Toast.LENGTH_SHORT).show();
                currentUri = null;
                isFile = false;
                break;
            case 5:
                dismissProgressDialog();
                showProgress(false);
                uploadBtn.setVisibility(View.GONE);
                text.setText(getResources().getString(R.string.dialog_upload_photo_upload_title));
                Toast.makeText(this, R.string.upload_photo_failure, Toast.LENGTH_SHORT).show();
                mUploadImage.setImageBitmap(null);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures leave the previous selection and preview
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO_PICK:
                    uploadBtn.setVisibility(View.VISIBLE);
                    text.setText(getResources().getString(R.string.dialog_upload_photo_change_title));
                    // The picked image's content URI both feeds the preview and becomes the
                    // pending upload source.
                    uploadPhoto.setImageURI(data.getData());
                    // Resets any 90-degree rotation left over from an earlier camera capture.
                    uploadPhoto.setRotation(0);
                    currentUri = data.getData();
                    isFile = false;
                    break;
                case REQUEST_PHOTO_CAMERA:
                    uploadBtn.setVisibility(View.VISIBLE);
                    text.setText(getResources().getString(R.string.dialog_upload_photo_change_title));
                    // ImageView skips setImageURI when the URI equals the current one, so clearing
                    // it first makes a repeat capture to the same path reload.
                    uploadPhoto.setImageURI(null);
                    // The camera wrote to the file named in EXTRA_OUTPUT, so its path is rebuilt
                    // from the ids instead of being read from the result intent.
                    final String filename = "bitmap_" + mLeagueId + "_" + mAlbumId + ".tmp";
                    final boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

                    final String tempDir;
                    if (mounted) {
                        final File tempDirFileReturn = Environment.getExternalStorageDirectory();
                        tempDir = tempDirFileReturn + File.separator + "Android/data" + File.separator + getPackageName() + File.separator + "img";
                    } else {
                        final File filesDir = getFilesDir();
                        tempDir = filesDir + File.separator + "img";
                    }
                    final File tempFile = new File(tempDir + File.separator + filename);
                    mPhotoFileName = tempFile.getAbsolutePath();
                    // Parsing an absolute path gives a URI with no scheme whose toString() returns
                    // the path, which uploadPhoto passes to decodeFile.
                    currentUri = Uri.parse(mPhotoFileName);
                    uploadPhoto.setImageURI(currentUri);
                    // Camera previews are rotated by 90 degrees; library picks stay at 0.
                    uploadPhoto.setRotation(90);
                    isFile = true;
                    break;
            }
        }
    }

    /**
     * Decoding runs in doInBackground off the main thread, and onPostExecute runs back on it. The
     * isFile parameter shadows the field of the same name.
     */
    public void uploadPhoto(final Uri imageUri, final boolean isFile) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bmThumbnailCorrect = null;
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at a quarter of the width and height, e.g. 4000x3000 becomes
                    // 1000x750, which is a sixteenth of the pixels.
                    options.inSampleSize = 4;
                    final Bitmap bm;
                    Log.v("isFileisFile", String.valueOf(isFile));

                    if (isFile) {
                        bm = BitmapFactory.decodeFile(imageUri.toString(), options);
                    } else {
                        final InputStream in = getContentResolver().openInputStream(imageUri);
                        // The finally block closes the stream whether or not decoding throws.
                        try {
                            bm = BitmapFactory.decodeStream(in, null, options);
                        } finally {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Log.e("GTG", "Could not close upload image stream", e);
                            }
                        }
                    }
                    try {
                        final ImageRotate img = new ImageRotate();
                        // Receives the decoded bitmap, the source URI, the camera file path and
                        // the isFile flag.
                        bmThumbnailCorrect = img.getCorrectlyOrientedImage(context, bm, imageUri, mPhotoFileName, isFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Fall back to the decoded image without orientation correction
                        bmThumbnailCorrect = bm;
                    }

                } catch (OutOfMemoryError e) {
                    // On out-of-memory or a missing file, the error is logged and the task returns
                    // null.
                    Log.e("GTG", "OutOfMemory while decoding upload img to display", e);
                    System.gc();
                } catch (FileNotFoundException e) {
                    Log.e("GTG", "Upload image file not found for display", e);
                }

                return bmThumbnailCorrect;
            }

            @Override
            protected void onPostExecute(final Bitmap bmThumbnailCorrect) {
                // The album id is always sent, plus either the camera file path or the gallery URI
                // string, depending on isFile.
                final Intent uploadPhoto = new Intent(UploadPhotoActivity.this, GeniusService.class);
                uploadPhoto.setAction("com.alrilio.android.leaguegenius.action.UPLOAD_PHOTO");
                uploadPhoto.putExtra("com.alrilio.android.leaguegenius.extra.ALBUM_ID", mAlbumId);
                if (isFile) {
                    uploadPhoto.putExtra("com.alrilio.android.leaguegenius.extra.PHOTO_FILENAME", mPhotoFileName);
                } else {
                    uploadPhoto.putExtra("com.alrilio.android.leaguegenius.extra.PHOTO_GALLERY_URI", imageUri.toString());
                }

                // onPostExecute runs on the main thread, so this Handler posts to it and starts
                // the service task 400 ms later.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startGeniusTask(uploadPhoto);
                    }
                }, 400);
            }
        }.execute();
    }

}
