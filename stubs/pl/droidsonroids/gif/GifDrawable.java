// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable, which cannot be used under
// Robolectric (its native library does not load). It shows the GIF's first frame, decoded with
// BitmapFactory, and plays a single one-second "pass": one second after construction (or after
// reset()) the animation listeners get onAnimationCompleted on the main thread. The pass does not
// wait for the drawable to be shown, since Robolectric reports its windows as not visible.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends BitmapDrawable {

    private static final long PASS_DURATION_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<AnimationListener> mListeners = new CopyOnWriteArrayList<AnimationListener>();
    private int mLoopNumber;

    private final Runnable mPassEnd = new Runnable() {
        @Override
        public void run() {
            int loop = mLoopNumber++;
            for (AnimationListener listener : mListeners) {
                listener.onAnimationCompleted(loop);
            }
        }
    };

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decodeFirstFrame(res, id));
        startPass();
    }

    private static Bitmap decodeFirstFrame(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            Bitmap frame = BitmapFactory.decodeStream(in);
            if (frame == null) {
                throw new IOException("Resource " + id + " is not a decodable image");
            }
            return frame;
        } finally {
            in.close();
        }
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    /** Starts the animation over from its first frame. */
    public void reset() {
        mLoopNumber = 0;
        startPass();
    }

    private void startPass() {
        mHandler.removeCallbacks(mPassEnd);
        mHandler.postDelayed(mPassEnd, PASS_DURATION_MS);
    }
}
