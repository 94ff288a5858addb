/*
 * Wraps the response body's open input stream, still unread, in a SimpleNetResult with code 2,
 * leaving the job of reading and closing it to whoever receives the result.
 */
package com.sytadex.utils.net.response;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;
import com.sytadex.utils.net.result.SimpleNetResult;

public class StreamResponseHandler implements ResponseHandler {

	@Override
    public NetResult operateHttpResponse(HttpRequest request, HttpResponse response) throws IllegalStateException,
            IOException {
		HttpEntity entity =  response.getEntity();
		InputStream stream = entity.getContent();
		// code 2: result holds the open input stream
		return new SimpleNetResult(2, stream);
	}

}
