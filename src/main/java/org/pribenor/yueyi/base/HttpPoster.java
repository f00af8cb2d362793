/*
 * Performs a blocking POST: it writes the whole body, reads the whole response into memory,
 * decodes it as UTF-8 and parses it as a JSON object. Any exception, including an error status
 * that makes getInputStream throw, is logged and returned as null.
 */
package org.pribenor.yueyi.base;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * CommonAsyncTask与CommonPicAsyncTask共用的POST请求，返回JSON转成的Map，失败时为null
 */
class HttpPoster {
	static final Charset UTF8 = Charset.forName("UTF-8");

	static Map post(String url, String contentType, byte[] body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// In milliseconds: up to 15 seconds to connect and 30 seconds for each read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream; the > 0 test also stops on 0, which a blocking
			// stream returns only for an empty buffer.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			// A response that is not a JSON object makes Gson throw, which the catch below turns
			// into null.
			return GJsonUtils.jsonToMap(new String(bytes.toByteArray(), UTF8));
		} catch (Exception e) {
			Log.e("HttpPoster", "请求失败 " + url, e);
			return null;
		}
	}
}
