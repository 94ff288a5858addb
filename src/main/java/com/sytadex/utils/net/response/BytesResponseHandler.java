/*
 * Reads an HTTP response body fully into memory and wraps the bytes in a SimpleNetResult with code
 * 1.
 */
package com.sytadex.utils.net.response;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;
import com.sytadex.utils.net.result.SimpleNetResult;

public class BytesResponseHandler implements ResponseHandler {

	@Override
    public NetResult operateHttpResponse(HttpRequest request, HttpResponse response) throws IOException {
		NetResult result = null;
		HttpEntity entity = response.getEntity();
		InputStream httpStream = entity.getContent();
		DataInputStream dis = new DataInputStream(httpStream);
		byte[] data = null;
		// A chunked body has no known length, so it is copied in 1024-byte reads until end of
		// stream. Otherwise the declared Content-Length sizes the array, and readFully fills it,
		// throwing EOFException if the stream ends early.
		if (entity.isChunked()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int length;
			byte[] pack = new byte[1024];
			while ((length = dis.read(pack)) != -1) {
				out.write(pack, 0, length);
			}
			data = out.toByteArray();
		} else {
			long contentLen = entity.getContentLength();
			// A zero length, or a negative one meaning unknown, returns null instead of a result,
			// so callers must handle a null return.
			if (contentLen <= 0) {
				return result;
			}
			data = new byte[(int) contentLen];
			dis.readFully(data);
		}
		
		// code 1: result holds a byte array
		result = new SimpleNetResult(1, data);
        return result;
    }

}
