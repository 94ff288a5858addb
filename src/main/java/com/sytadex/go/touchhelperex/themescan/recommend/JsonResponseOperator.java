/*
 * Turns an HTTP reply body into a JSONObject that is kept only when its "result" object reports
 * status 1. operateHttpResponse always treats the body as gzip-compressed. It wraps the parsed
 * object, or null, in a SimpleNetResult with code 2. parseJsonStream either gunzips through
 * readStringStream, which chains readAllBytes, copyStream and gunzip, or reads the raw bytes
 * itself. Any read, gzip or JSON failure ends as a null result rather than an exception.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StreamResponseHandler;
import com.sytadex.utils.net.result.NetResult;
import com.sytadex.utils.net.result.SimpleNetResult;

/**
 * http 返回的消息体是json类型的.
 *
 */
public class JsonResponseOperator extends StreamResponseHandler {

	@Override
	public NetResult operateHttpResponse(HttpRequest request,
			HttpResponse httpResponse) throws IllegalStateException,
			IOException {

		InputStream in = httpResponse.getEntity().getContent();

		// Passing true means a body without gzip framing fails inside gunzip, is caught in
		// readStringStream, and yields a null JSON.
		JSONObject json = parseJsonStream(in, true);

		// Code 2 is set even when json is null, so a caller must check the data as well as the
		// code.
		SimpleNetResult result = new SimpleNetResult(2, json);

		return result;
	}

	/**
	 * Returns null for a null stream, an unreadable body, malformed JSON, a missing "result"
	 * object or "status" key, or any status other than 1. Once the stream is non-null it is closed
	 * on every path.
	 */
	public static JSONObject parseJsonStream(InputStream in, boolean hasGzip) {

		JSONObject json = null;

		if (in != null) {
			try {
				String text = null;
				ByteArrayOutputStream buffer = null;
				if (hasGzip) {
					text = readStringStream(in);					
				} else {
					long readTime = System.currentTimeMillis();
					int size = 1024;
					buffer = new ByteArrayOutputStream();
					byte[] buf = new byte[size];
					int len = 0;
					try {
						while ((len = in.read(buf)) != -1) {
							buffer.write(buf, 0, len);
						}
					} catch (IOException e) {
						e.printStackTrace();
						// A read failure returns null here, and the finally block below still
						// closes the stream.
						return json;
					}
					byte[] result = buffer.toByteArray();
					readTime = System.currentTimeMillis() - readTime;
					if (readTime > 0) {
						long speed = result.length / readTime;
						String sp = String.valueOf(speed);
					}
					// Uncompressed bytes are decoded with the platform default charset, while the
					// gzip path decodes as UTF-8.
					text = new String(result);
				}

				if (text == null) {
					return json;
				}
				
				json = new JSONObject(text);
				// getJSONObject and getInt throw JSONException when the key is absent, and the
				// catch below turns that into null.
				JSONObject result = json.getJSONObject("result");
				int status = result.getInt("status");
				if (status != 1) {
					json = null;
				}
			} catch (JSONException e) {
				json = null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return json;
	}

	/**
	 * Returns null instead of throwing when reading or decompression fails, for example when the
	 * bytes lack a gzip header.
	 */
	public static String readStringStream(InputStream stream) {
		String stringStream = null;
		try {
			long readTime = System.currentTimeMillis();
			byte[] byteStream = readAllBytes(stream);
			readTime = System.currentTimeMillis() - readTime;
			if (readTime > 0) {
				long speed = byteStream.length / readTime;
				String sp = String.valueOf(speed);
			}
			
			byte[] gunzipStream = gunzip(byteStream);
			stringStream = new String(gunzipStream, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringStream;
	}

	public static byte[] readAllBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream osStream = new ByteArrayOutputStream();
		copyStream(stream, osStream);
		byte[] bytes = osStream.toByteArray();
		return bytes;
	}

	/**
	 * Reads at most 4096 bytes per call until end of stream and returns the total count. A
	 * 10,000-byte input could arrive as 4096 + 4096 + 1808. Neither stream is closed here.
	 */
	public static int copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[4 * 1024];
		int total = 0;
		int len = -1;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
			total += len;
		}
		return total;
	}

	/**
	 * Any failure is rethrown after the byte source is closed. The whole decompressed payload is
	 * held in memory.
	 */
	public static byte[] gunzip(byte[] data) throws Exception {
		ByteArrayInputStream bis = null;
		try {
			bis = new ByteArrayInputStream(data);
			GZIPInputStream gzipis = new GZIPInputStream(bis);
			byte[] bytes = readAllBytes(gzipis);
			return bytes;
		} catch (Exception e) {
			throw e;
		} finally {

			if (bis != null) {
				bis.close();
			}
		}
	}
}
