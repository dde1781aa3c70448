/*
 * Runs the shared request routine of RequestJsonAsyncTask on a background thread with a JSON body,
 * which makes it a POST. The reply is delivered back on the main thread.
 */
package nl.jalsatia.social.network;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * POSTs a JSON object to the server path and hands the JSON reply to the handler, if any, or null
 * on any failure.
 */
public class PostAsyncWithResponseTask extends AsyncTask<JSONObject, Void, JSONObject> {

	private final String path;
	private final RequestDataHandler requestDataHandler;
	private final Context context;
	private final boolean secure;
	private final boolean authenticate;

	public PostAsyncWithResponseTask(String path, RequestDataHandler requestDataHandler, Context context, boolean secure, boolean authenticate) {
		this.path = path;
		this.requestDataHandler = requestDataHandler;
		this.context = context;
		this.secure = secure;
		this.authenticate = authenticate;
	}

	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		// Only the first argument is sent, so execute needs at least one. A null first argument
		// sends a GET instead.
		return RequestJsonAsyncTask.request(context, secure, authenticate, path, params[0]);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// With a null handler the request is fire-and-forget, and its reply is dropped.
		if (requestDataHandler != null) {
			requestDataHandler.update(result);
		}
	}
}
