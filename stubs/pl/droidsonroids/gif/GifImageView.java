// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView, which cannot be used under
// Robolectric (its native library does not load). A plain ImageView: a GIF given as android:src
// shows its first frame, and a GifDrawable can be set on it like any drawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
