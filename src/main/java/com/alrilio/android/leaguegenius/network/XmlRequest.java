/*
 * Fetches a URL by GET, or by POST when a body is given, and streams the response into a SAX
 * ContentHandler. The response is optionally read from the first entry of a zip archive.
 * XmlResponder parses inside handleResponse, so the handler's events fire on the thread calling
 * NetworkRequest.execute, before execute returns.
 */
package com.alrilio.android.leaguegenius.network;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class XmlRequest extends NetworkRequest {

	public XmlRequest(String url, ContentHandler parser) {
		this(url, null, parser, false);
	}

	public XmlRequest(String url, ContentHandler parser, boolean isCompressed) {
		this(url, null, parser, isCompressed);
	}

	public XmlRequest(String url, String postEntity, ContentHandler parser) {
		this(url, postEntity, parser, false);
	}

	public XmlRequest(String url, String postEntity, ContentHandler parser,
			boolean isCompressed) {
		super(url, postEntity, new XmlResponder(parser, isCompressed));
	}

	public static class XmlResponder implements ResponseHandler<Void> {

		private ContentHandler mParser;
		private boolean mIsCompressed;

		public XmlResponder(ContentHandler parser, boolean isCompressed) {
			mParser = parser;
			mIsCompressed = isCompressed;
		}

		@Override
		public Void handleResponse(HttpResponse response) throws IOException {
			InputStream stream = null;
			ZipInputStream zipStream = null;
			try {
				stream = new BufferedInputStream(response.getEntity()
						.getContent(), 8192);

				// Only the first zip entry is parsed.
				if (mIsCompressed) {
					zipStream = new ZipInputStream(stream);
					zipStream.getNextEntry();
					stream = zipStream;
				}

				// get the InputStream and Parse XML with Android's Xml parser
				Xml.parse(stream, Xml.Encoding.UTF_8, mParser);
			} catch (SAXException e) {
				// Malformed XML is logged and swallowed, so handleResponse returns normally and no
				// retry happens. The handler may be left holding partially parsed data.
				Log.w(TAG, "SAX Error parsing XML", e);
			} catch (Exception e) {
				// Any other failure becomes an IOException, which NetworkRequest.execute retries.
				// The same handler then receives the document's events again from the start.
				Log.e(TAG, "Unable to connect to network", e);
				throw new IOException("Unable to connect to network");
			} finally {
				if (stream != null) {
					stream.close();
				}
				if (zipStream != null) {
					zipStream.close();
				}
				response.getEntity().consumeContent();
			}
			return null;
		}

	}
}
