package com.jaltavia.android.app.request;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * POSTs its pairs form-encoded (UTF-8) to WEBSERVICE_URL and hands the body, read as a JSON
 * array, to onPostExecute. Any I/O or parse failure cancels the task, so onCancelled runs instead.
 * The system property "webservice.host" (such as http://127.0.0.1:8765), when set, replaces the
 * origin of WEBSERVICE_URL and keeps its path.
 */
public class JSON extends AsyncTask<NameValuePair, Void, JSONArray> {

	private static final String TAG = JSON.class.getName();

	/** Read when the request starts, so callers may set it in onPreExecute. */
	public static String WEBSERVICE_URL;
	public static int CONNECTIONTIMEOUT = 10000;
	public static int SOTIMEOUT = 5000;

	@Override
	protected JSONArray doInBackground(NameValuePair... pairs) {
		try {
			URL url = new URL(WEBSERVICE_URL);
			String host = System.getProperty("webservice.host");
			if (host != null) {
				url = new URL(new URL(host), url.getFile());
			}

			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : pairs) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
			}

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTIONTIMEOUT);
			connection.setReadTimeout(SOTIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1; ) {
				response.write(buffer, 0, read);
			}
			in.close();
			connection.disconnect();

			// Read as ISO-8859-1, HTTP's default: the screens re-read the names that they show as
			// UTF-8 (StringHelpers.getToUTF, Cliente.getNombreFormateado).
			return new JSONArray(response.toString("ISO-8859-1"));
		} catch (Exception e) {
			Log.d(TAG, "Request failed: " + e);
			cancel(true);
			return null;
		}
	}
}
