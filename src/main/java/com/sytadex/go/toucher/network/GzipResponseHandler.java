/*
 * Decompresses a gzip HTTP response body fully into memory, decodes it as UTF-8 and returns the
 * text in a SimpleNetResult with code 3.
 */
package com.sytadex.go.toucher.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.ResponseHandler;
import com.sytadex.utils.net.result.NetResult;
import com.sytadex.utils.net.result.SimpleNetResult;

public class GzipResponseHandler implements ResponseHandler {

	@Override
	public NetResult operateHttpResponse(HttpRequest httpRequest,
			HttpResponse httpResponse) throws IllegalStateException, IOException {
		HttpEntity httpEntity = httpResponse.getEntity();
		// The body must be gzip data; GZIPInputStream rejects anything else with an IOException.
		InputStream inputStream = new GZIPInputStream(httpEntity.getContent());
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] temp = new byte[1024];
		int i;
		while ((i = inputStream.read(temp)) != -1) {
			// Only i bytes are written, since the last read is usually partial: 2500 bytes arrive
			// as 1024, 1024 and 452.
			outputStream.write(temp,0,i);
		}
		byte[] data = outputStream.toByteArray();
		String json = new String(data, "utf-8");
		return new SimpleNetResult(3, json);
	}

}
