/*
 * Holds the app's one HTTP routine, request. Both this GET task and PostAsyncWithResponseTask run
 * it on their background threads. This task itself only carries the path set by setRequest and
 * passes the parsed reply to the handler on the main thread. Every failure collapses into a null
 * result instead of an exception.
 */
package nl.jalsatia.social.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.jalsatia.social.data.Constants;
import nl.jalsatia.social.helper.L;

import org.json.JSONObject;

/**
 * GETs a JSON object from the server and hands it to the handler, or null on any failure.
 */
public class RequestJsonAsyncTask extends AsyncTask<String, Void, JSONObject> {

	private final RequestDataHandler requestDataHandler;
	private final Context context;
	private final boolean secure;
	private final boolean authenticate;
	/**
	 * Holds the path below the server URL, query included. It must be set before execute, because
	 * doInBackground ignores its arguments.
	 */
	private String request;

	public RequestJsonAsyncTask(RequestDataHandler requestDataHandler, Context context, boolean secure, boolean authenticate) {
		this.requestDataHandler = requestDataHandler;
		this.context = context;
		this.secure = secure;
		this.authenticate = authenticate;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		// The execute arguments are unused and the body is null, so this task always sends a GET.
		return request(context, secure, authenticate, request, null);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		requestDataHandler.update(result);
	}

	/**
	 * Sends the body as a POST when there is one, else a GET. With authenticate the stored login
	 * goes along as HTTP Basic authorization. Failures are logged locally only: a remote log
	 * entry is itself a request that could fail again.
	 */
	static JSONObject request(Context context, boolean secure, boolean authenticate, String path, JSONObject body) {
		try {
			// secure picks the base URL, and the path is appended exactly as given, so any query
			// in it must already be encoded.
			HttpURLConnection connection = (HttpURLConnection) new URL(
					(secure ? Constants.SERVER_URL_SECURE : Constants.SERVER_URL) + path).openConnection();
			if (authenticate) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				// Missing settings give empty strings, so without a stored login the header still
				// goes out, carrying only ":".
				String login = settings.getString(Constants.SETTING_USERNAME, "") + ":"
						+ settings.getString(Constants.SETTING_PASSWORD, "");
				// NO_WRAP keeps the encoded value on one line. The default flags would add a
				// newline, which has no place in a header value.
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			if (body != null) {
				// Enabling output makes HttpURLConnection send a POST. The headers must be set
				// before getOutputStream, which starts the request.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws for an error status, so a server error yields null and its
			// body is never read.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Collects the whole reply, 4096 bytes at a time, before decoding it, so a UTF-8
			// character split across two reads still decodes whole.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// A reply that is not a single JSON object, such as image bytes or a plain-text error,
			// throws here and so also gives null.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			L.d("Request " + path + " failed: " + e);
			return null;
		}
	}
}
