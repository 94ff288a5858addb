/*
 * Holds one call's settings and writes them onto an HttpURLConnection in send, which HttpRequester
 * calls once per try. The method is POST when a body was given or setProtocol(1) was called; the
 * body is then postData, or else the url-encoded paramMap. Headers are sent in the order they were
 * added, through addRequestProperty, so a name added twice is sent twice. Everything except the
 * address, body and callback can change after construction, and a change shows only in the tries
 * made after it.
 */
package com.sytadex.utils.net.request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.response.ResponseHandler;

/**
 * One HTTP call: GET (protocol 0) or POST (protocol 1) with a raw body or form parameters, its
 * headers, timeouts and retries, the handler that reads the reply and the callback that gets it.
 * Run it with HttpRequester.addRequest.
 */
public class HttpRequest {
	private static final int PROTOCOL_POST = 1;

	private final URI uri;
	private final NetCallback callback;
	private final byte[] postData;
	private int protocol;
	private Map paramMap;
	/**
	 * Each entry is a String[] of {name, value}.
	 */
	private final List headers = new ArrayList();
	private ResponseHandler operator;
	/**
	 * Defaults are 15 s to connect, 30 s per read and no retries.
	 */
	private int timeoutValue = 15000;
	private int socketTimeoutValue = 30000;
	private int retryTime = 0;

	/**
	 * A GET request unless setProtocol(1) makes it a POST.
	 */
	public HttpRequest(String url, NetCallback callback) throws URISyntaxException {
		this(url, null, callback);
	}

	/**
	 * A POST request whose body is postData.
	 */
	public HttpRequest(String url, byte[] postData, NetCallback callback) throws URISyntaxException {
		// A malformed url fails here with URISyntaxException, before anything is queued.
		this.uri = new URI(url);
		this.postData = postData;
		this.callback = callback;
		this.protocol = postData != null ? PROTOCOL_POST : 0;
	}

	/**
	 * Only 1 makes send write a body; any other value sends a GET and ignores both postData and
	 * paramMap.
	 */
	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	/**
	 * Form parameters, sent url-encoded as the body of a POST without postData.
	 */
	public void setParamMap(Map paramMap) {
		this.paramMap = paramMap;
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void setOperator(ResponseHandler operator) {
		this.operator = operator;
	}

	/** Connect timeout in milliseconds. */
	public void setTimeoutValue(int timeoutValue) {
		this.timeoutValue = timeoutValue;
	}

	/** Read timeout in milliseconds. */
	public void setSocketTimeoutValue(int socketTimeoutValue) {
		this.socketTimeoutValue = socketTimeoutValue;
	}

	/** Tries made after a failed first one. */
	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}

	public URI getUri() {
		return uri;
	}

	public NetCallback getCallback() {
		return callback;
	}

	public ResponseHandler getOperator() {
		return operator;
	}

	public int getRetryTime() {
		return retryTime;
	}

	/**
	 * Opens a connection to target (this request's address, or where HttpRequester sends it) and
	 * sends the request line, headers and body.
	 */
	public HttpURLConnection send(URL target, Proxy proxy) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) (proxy != null ? target.openConnection(proxy) : target
				.openConnection());
		conn.setConnectTimeout(timeoutValue);
		conn.setReadTimeout(socketTimeoutValue);
		for (Iterator i = headers.iterator(); i.hasNext();) {
			String[] header = (String[]) i.next();
			conn.addRequestProperty(header[0], header[1]);
		}
		if (protocol == PROTOCOL_POST) {
			byte[] body = postData;
			// The form Content-Type is added only when the caller set none; raw postData gets no
			// Content-Type from here.
			if (body == null) {
				body = encodeParams().getBytes("UTF-8");
				if (conn.getRequestProperty("Content-Type") == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Fixed-length streaming sends a Content-Length of body.length without buffering the
			// body; an empty form still sends a POST with length 0.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				// The stream is closed even when write fails, and the IOException still reaches
				// the caller, which counts it as a failed try.
				out.close();
			}
		}
		return conn;
	}

	private String encodeParams() throws IOException {
		StringBuilder form = new StringBuilder();
		if (paramMap != null) {
			for (Iterator i = paramMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				if (form.length() > 0) {
					form.append('&');
				}
				// Keys and values pass through String.valueOf, so a null value becomes "null". For
				// {a=1, b=x y} the form is a=1&b=x+y, in the map's iteration order.
				form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return form.toString();
	}
}
