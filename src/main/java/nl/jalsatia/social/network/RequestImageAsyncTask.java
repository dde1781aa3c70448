/*
 * Fetches and decodes an image on a background thread and passes the Bitmap to the handler on the
 * main thread. One of the setRequest methods must run before execute, because the address starts
 * out null.
 */
package nl.jalsatia.social.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import nl.jalsatia.social.data.Constants;
import nl.jalsatia.social.helper.L;

/**
 * Downloads an image, from a URL or by its id from the server, and hands the Bitmap to the
 * handler, or null on failure.
 */
public class RequestImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	private final RequestDataHandler requestDataHandler;
	private String url;

	public RequestImageAsyncTask(RequestDataHandler requestDataHandler, Context context) {
		this.requestDataHandler = requestDataHandler;
	}

	public void setRequest(String url) {
		this.url = url;
	}

	/**
	 * The server scales the image to fit maximumPixels on its longest side.
	 */
	public void setRequest(int imageId, int maximumPixels) {
		// For example, id 1 and 70 pixels give SERVER_URL_SECURE followed by
		// servlet/api/image?id=1&size=70.
		this.url = Constants.SERVER_URL_SECURE + "servlet/api/image?id=" + imageId + "&size=" + maximumPixels;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream gives null for data it can't decode, and that null reaches the
				// handler just as a failure does.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, from a malformed address to a network error, is logged here and becomes
			// a null result.
			L.d("Request image " + url + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		requestDataHandler.update(result);
	}
}
