/*
 * Reads the whole response body into memory in 1024-byte chunks and returns it as a String inside
 * a SimpleNetResult with code 3.
 */
package com.sytadex.utils.net.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;
import com.sytadex.utils.net.result.SimpleNetResult;

public class StringResponseHandler implements ResponseHandler {

	@Override
    public NetResult operateHttpResponse(HttpRequest request, HttpResponse response) throws IllegalStateException,
            IOException {
		HttpEntity entity =  response.getEntity();
		InputStream httpStream = entity.getContent();
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = 0;
		while ((length = httpStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, length);
		}
		// toString decodes the bytes with the platform default charset, not any charset the
		// response declares; wrapping the result in new String makes a copy with the same content.
		String info = new String(outSteam.toString());
		// code 3: result holds a string
		return new SimpleNetResult(3, info);
	}

}
