package com.alrilio.android.leaguegenius.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Loads bitmaps into ImageViews off the main thread. A memory cache hit is set at once; otherwise
 * the view shows the loading image while a worker thread runs processBitmap, and the result is set
 * on the main thread. A recycled view that gets new data cancels the work started for its old
 * data, so a late result never lands on the wrong row.
 */
public abstract class ImageWorker {

    /**
     * Supplies image data by position, so list adapters can call loadImage(position, view).
     */
    public interface ImageWorkerAdapter {
        Object getImageUrl(int position);

        int getImageCount();
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected Context mContext;
    protected Resources mResources;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private ImageWorkerAdapter mImageWorkerAdapter;

    protected ImageWorker(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * Loads the image for a position of the adapter given to setAdapter.
     */
    public void loadImage(int num, ImageView imageView) {
        if (mImageWorkerAdapter == null) {
            throw new NullPointerException("Data not set, must call setAdapter() first.");
        }
        loadImage(mImageWorkerAdapter.getImageUrl(num % mImageWorkerAdapter.getImageCount()), imageView);
    }

    /**
     * Loads the image named by data (for ImageFetcher, a URL). Null or empty data only shows the
     * loading image.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (data == null || data.toString().length() == 0) {
            cancelWork(imageView);
            imageView.setImageBitmap(mLoadingBitmap);
            return;
        }

        Bitmap bitmap = null;
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
        }

        if (bitmap != null) {
            cancelWork(imageView);
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.start();
        }
    }

    public void setAdapter(ImageWorkerAdapter adapter) {
        mImageWorkerAdapter = adapter;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void setImageCache(ImageCache cacheCallback) {
        mImageCache = cacheCallback;
    }

    /**
     * Produces the bitmap for data; runs on a worker thread. Returns null when it cannot.
     */
    protected abstract Bitmap processBitmap(Object data);

    private static void cancelWork(ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Returns false when the view is already loading this same data, so that work goes on.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (data.equals(task.mData)) {
                return false;
            }
            task.cancel();
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    private class BitmapWorkerTask implements Runnable {
        private final Object mData;
        private final WeakReference<ImageView> mImageViewReference;
        private volatile boolean mCancelled;
        private Future<?> mFuture;

        BitmapWorkerTask(Object data, ImageView imageView) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        void start() {
            mFuture = EXECUTOR.submit(this);
        }

        void cancel() {
            mCancelled = true;
            if (mFuture != null) {
                mFuture.cancel(false);
            }
        }

        @Override
        public void run() {
            if (mCancelled) {
                return;
            }
            final Bitmap bitmap = processBitmap(mData);
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(String.valueOf(mData), bitmap);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mImageViewReference.get();
                    // Only the task the view still points at may set its bitmap.
                    if (mCancelled || bitmap == null || imageView == null
                            || getBitmapWorkerTask(imageView) != BitmapWorkerTask.this) {
                        return;
                    }
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * The loading image, holding a reference to the task that will replace it.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final BitmapWorkerTask mTask;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            mTask = task;
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return mTask;
        }
    }
}
