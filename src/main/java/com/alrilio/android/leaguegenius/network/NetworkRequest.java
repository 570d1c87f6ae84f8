/*
 * Base for the request types: it holds a URL, an optional POST body and a response handler, builds
 * the HTTP request and runs it with retries. Subclasses only supply the handler. execute builds a
 * fresh request through getHttpUriRequest on each attempt and lets the handler consume the
 * response. mAttempts carries the count between recursive retries.
 */
package com.alrilio.android.leaguegenius.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class NetworkRequest {

	public static class NetworkException extends Exception {
		private static final long serialVersionUID = -8353721548857366370L;

		public NetworkException() {
			super();
		}

		public NetworkException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public NetworkException(String detailMessage) {
			super(detailMessage);
		}

		public NetworkException(Throwable throwable) {
			super(throwable);
		}
	}

	protected static final String TAG = "NetReq";

	/**
	 * Total attempts per execute chain, counting the first one.
	 */
	protected static final int MAX_RETRY_ATTEMPTS = 6;
	protected static final long RETRY_INTERVAL_MS = 400;
	protected String mPostEntity;

	protected boolean mUsePost;

	protected String mUrl;

	protected ResponseHandler<?> mResponder;

	/**
	 * Reset to 0 only when giving up.
	 */
	protected int mAttempts;

	public NetworkRequest(String url, ResponseHandler<?> responder) {
		this(url, null, responder);
	}

	public NetworkRequest(String url, String postEntity,
			ResponseHandler<?> responder) {
		super();
		mPostEntity = postEntity;
		// Null means GET; any non-null string, even an empty one, means POST.
		mUsePost = (mPostEntity != null);
		mUrl = url;
		mResponder = responder;
		mAttempts = 0;
	}

	public String getUrl() {
		return mUrl;
	}

	public ResponseHandler<?> getResponseHandler() {
		return mResponder;
	}

	public void execute(HttpClient client) throws NetworkException {
		try {
			mAttempts++;
			client.execute(getHttpUriRequest(), mResponder, null);
		} catch (Exception e) {
			if (mAttempts < MAX_RETRY_ATTEMPTS) {
				// exponential backoff before retrying
				double count = Integer.valueOf(mAttempts - 1);
				// Delays double from RETRY_INTERVAL_MS: 400 ms after the first failure, then 800,
				// 1600, 3200 and 6400. The sixth failure throws, so there are at most six attempts
				// and 12.4 s of waiting.
				double backoffFactor = Math.pow(2, count);
				long delay;
				delay = Math.round(backoffFactor * RETRY_INTERVAL_MS);

				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
					// The attached cause is the network error, not the interrupt.
					throw new NetworkException(
							"Interrupted during retry sleep", e);
				}

				Log.w(TAG, "Network error, retrying...", e);
				execute(client);
			} else {
				mAttempts = 0;
				Log.e(TAG, "Giving up!");
				throw new NetworkException("Unable to connect to network", e);
			}
		}
	}

	public HttpUriRequest getHttpUriRequest() {
		// A null or empty URL yields no request.
		if (TextUtils.isEmpty(mUrl)) {
			return null;
		}

		if (mUsePost) {
			try {
				HttpPost post = new HttpPost(mUrl);
				post.setEntity(new StringEntity(mPostEntity, "UTF-8"));
				return post;
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				Log.e(TAG, "Error creating POST request", e);
				return null;
			}
		} else {
			try {
				// Percent-encodes everything except letters, digits, Uri.encode's default
				// unreserved characters and the listed ones. Keeping '%' lets already-escaped
				// sequences pass unchanged, while a space becomes %20 and '+' becomes %2B.
				return new HttpGet(Uri.encode(mUrl, "=-/:.?&_%"));
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error creating GET request", e);
				return null;
			}
		}
	}

}
