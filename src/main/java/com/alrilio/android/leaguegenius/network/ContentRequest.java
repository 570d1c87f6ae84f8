/*
 * Fetches a URL by GET, or by POST when a data string is given, and hands the response body to a
 * listener as one String. Every constructor funnels into the four-argument one, which wraps the
 * listener in a ContentResponder and passes it to NetworkRequest. NetworkRequest.execute later
 * runs the request and calls handleResponse, and an IOException thrown from there makes execute
 * retry.
 */
package com.alrilio.android.leaguegenius.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Request whose response body is delivered to a listener as a String,
 * optionally read from the first entry of a zipped response.
 */
public class ContentRequest extends NetworkRequest {

	public interface OnContentReadyListener {
		void onContentReady(String result);
	}
	
	public ContentRequest(String url, OnContentReadyListener onContentReadyListener) {
		this(url, null, onContentReadyListener, false);
	}

	public ContentRequest(String url, OnContentReadyListener onContentReadyListener, boolean isCompressed) {
		this(url, null, onContentReadyListener, isCompressed);
	}

	public ContentRequest(String url, String data, OnContentReadyListener onContentReadyListener) {
		this(url, data, onContentReadyListener, false);
	}
	
	/**
	 * A non-null data string becomes the POST body; null selects GET.
	 */
	public ContentRequest(String url, String data, OnContentReadyListener onContentReadyListener, boolean isCompressed) {
		super(url, data, new ContentResponder(onContentReadyListener, isCompressed));
	}

    public static class ContentResponder implements ResponseHandler<Void> {
    	
    	private OnContentReadyListener mListener;
    	private boolean mIsCompressed;
    	
		public ContentResponder(OnContentReadyListener listener, boolean isCompressed) {
			mListener = listener;
			mIsCompressed = isCompressed;
		}
		
        @Override
        public Void handleResponse(HttpResponse response) throws IOException {
            InputStream stream = null;
            ZipInputStream zipStream = null;
            try {
				stream = new BufferedInputStream(response.getEntity().getContent(), 8192);
				// When compressed, the body is treated as a zip archive, and the stream is
				// positioned at the first entry so only that entry is read.
				if (mIsCompressed){
					zipStream = new ZipInputStream(stream);
					zipStream.getNextEntry();
					stream = zipStream;
				}
				// With no listener the body is never read, though the finally block still releases
				// it.
				if (mListener != null){
					String output = streamToString(stream);
					mListener.onContentReady(output);
				}
            } catch (Exception e) {
            	// Any failure, including one thrown by the listener, becomes a plain IOException
            	// without its cause. NetworkRequest.execute then retries the whole request, so the
            	// listener may be called again.
            	Log.e(TAG, "Unable to connect to network", e);
            	throw new IOException("Unable to connect to network");
            } finally {
            	if (stream != null) {
            		stream.close();
            	}
            	if (zipStream != null){
            		zipStream.close();
            	}
            	response.getEntity().consumeContent();
            }

            return null;
		}
		
        /**
         * Reads 8192-byte chunks until read reports no more data, then closes the stream. The
         * bytes are decoded with the platform default charset.
         */
        public static String streamToString(InputStream is)throws IOException {

	        byte [] buffer = new byte[8192];
	        ByteArrayBuffer baf = new ByteArrayBuffer(8192);

	        int read = 0;
	        while ((read = is.read(buffer, 0, 8192)) > 0){
	            baf.append(buffer, 0, read);
	        }
	        is.close();
	        String output = new String(baf.toByteArray());

	        return output;
	    }    	
    }

}
