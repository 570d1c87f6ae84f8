// Stand-in for android-gif-drawable's pl.droidsonroids.gif.AnimationListener, which cannot be used
// under Robolectric (its native library does not load).
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
