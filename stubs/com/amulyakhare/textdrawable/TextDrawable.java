// Stand-in for TextDrawable (com.amulyakhare.textdrawable.TextDrawable, letters on a coloured
// shape), which no registry serves. It fills its shape in the given colour and draws the text
// centred on it with a Paint, no larger than the shape.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {

    public interface IConfigBuilder {
        IConfigBuilder textColor(int color);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder fontSize(int size);

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRect(String text, int color);
    }

    private final Paint mTextPaint;
    private final String mText;
    private final int mFontSize;

    private TextDrawable(Shape shape, String text, int color, Builder config) {
        super(shape);
        getPaint().setColor(color);
        mText = config.mToUpperCase ? text.toUpperCase() : text;
        mFontSize = config.mFontSize;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(config.mTextColor);
        mTextPaint.setTypeface(config.mFont);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Without a set font size the letters take half the smaller side.
        int size = mFontSize < 0 ? Math.min(bounds.width(), bounds.height()) / 2 : mFontSize;
        mTextPaint.setTextSize(size);
        // A set size (pixels, chosen for a dense screen) larger than the shape is scaled down to fit it.
        float fit = Math.min(bounds.width() / Math.max(1f, mTextPaint.measureText(mText)),
                bounds.height() / (mTextPaint.descent() - mTextPaint.ascent()));
        if (fit < 1) mTextPaint.setTextSize(size * fit);
        float baseline = bounds.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** No size of its own: the drawable takes the bounds its view gives it. */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder {
        private int mTextColor = 0xffffffff;
        private Typeface mFont = Typeface.DEFAULT;
        private int mFontSize = -1;
        private boolean mToUpperCase;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            mTextColor = color;
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            mFont = font;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(int size) {
            mFontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder toUpperCase() {
            mToUpperCase = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(new RectShape(), text, color, this);
        }
    }
}
