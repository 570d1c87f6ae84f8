/*
 * Downloads a URL by GET and decodes the body into a Bitmap for a listener. ImageRequest wraps the
 * listener in a BitmapResponse, which NetworkRequest.execute hands to the HTTP client. Decoding
 * happens inside handleResponse while the response is still open.
 */
package com.alrilio.android.leaguegenius.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * Downloads an image from the specified URL and delivers it to a listener as a Bitmap.
 */
public class ImageRequest extends NetworkRequest {

	public interface OnImageReadyListener {
		void onImageReady(Bitmap result);
	}
	
	public ImageRequest(String url, OnImageReadyListener listener){
		this(url, 1, listener);
	}

	/**
	 * inSampleSize is passed straight to BitmapFactory. A value of 2 decodes at half width and
	 * half height, which is a quarter of the pixels; 1 keeps full size.
	 */
	public ImageRequest(String url, int inSampleSize, OnImageReadyListener listener){
		super(url, new BitmapResponse(inSampleSize, listener));
	}

	public static class BitmapResponse implements ResponseHandler<Void> {

    	private OnImageReadyListener mListener;
    	private int mInSampleSize;
    	
		public BitmapResponse(int inSampleSize, OnImageReadyListener listener){
    		mInSampleSize = inSampleSize;
    		mListener = listener;
    	}

        @Override
        public Void handleResponse(HttpResponse response) throws ClientProtocolException, SocketException, IOException {
            InputStream stream = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = mInSampleSize;
            try {
            	stream = new BufferedInputStream(response.getEntity().getContent(), 8192);
            	// decodeStream returns null when the data can't be decoded, and the listener then
            	// receives null.
            	Bitmap result = BitmapFactory.decodeStream(stream, null, options);
    			if (mListener != null){
    				mListener.onImageReady(result);
    			}
            } catch (OutOfMemoryError ex){
            	// Running out of memory is logged and a GC requested, and then the method returns
            	// normally. The listener is not called and no retry follows.
            	Log.e(TAG, "Bitmap OutOfMemory caught: " + ex.getMessage());
            	System.gc();
            } catch (Exception e) {
            	// Any other failure becomes an IOException, which makes NetworkRequest.execute
            	// retry the download.
            	Log.e(TAG, "Unable to connect to network", e);
            	throw new IOException("Unable to connect to network");
            } finally {
            	if (stream != null) {
            		stream.close();
            	}
            	response.getEntity().consumeContent();
            }

            return null;
		}
    	
    }    

}
