/*
 * Serves the first playlist held by M3u8Manager as an HLS playlist response, or a small HTML 404
 * page when that playlist is null or empty. handle records the Host header, picks the body,
 * content type and status, sets Content-Length from the UTF-8 byte count, and attaches an entity
 * that writes the same text later.
 */
package com.zalvilin.httpserver;

import com.zalvilin.m3u8.manager.M3u8Manager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 *  File Description:动态界面返回的处理类
 */
public class HttpAppHandler implements HttpRequestHandler  {
    private String host = "localhost";
    private String content = "";

    public HttpAppHandler(String content) {
        this.content = content;
    }

    @Override
	public void handle(HttpRequest request, HttpResponse response,HttpContext context) throws HttpException, IOException {
    	// The host field keeps the Host value of the last request that sent one; a request without
    	// the header leaves the earlier value in place.
    	Header hostHeader = request.getFirstHeader ("Host");
    	if (hostHeader != null) {
    		this.host = hostHeader.getValue();
    	}
        // Each request re-reads playlist 0 from M3u8Manager into its own local content, so the
        // response always reflects the current playlist and concurrent requests share nothing.
        String content = M3u8Manager.getInstance().getM3u8(0);
        // A null or empty playlist takes the 404 branch, so clients never receive an empty
        // playlist with status 200.
        if (content != null&&!content.equals("")) {
            response.setHeader ("Content-Type", "application/vnd.apple.mpegurl");
        }else{
        	content = "<html><head></head><body><center><h1>Welcome to Http Server<h1></center>" +
            		           "<p>" + "Error 404, file not found.</p></body></html>";
            response.setHeader ("Content-Type", "text/html");
            response.setStatusCode(404);
        }
        // The length counts UTF-8 bytes, not chars, to match what the writer emits: "中ab" is 3
        // chars but 5 bytes.
        response.addHeader ("Content-Length", "" + content.getBytes("UTF-8").length);
        // This header asks the client to end the connection after this response instead of sending
        // another request on it.
        response.setHeader ("Connection", "close");
        
        // The producer writes this request's content when the entity is written, which happens
        // after handle returns.
        final String text = content;
        HttpEntity body = new EntityTemplate (new ContentProducer() {
				public void writeTo (final OutputStream outstream) throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter (outstream, "UTF-8");
					writer.write (text);
					// Flushing moves buffered chars out of the writer; the writer is not closed,
					// so the output stream stays open for the connection code to finish.
					writer.flush();
				}
        });
       
        response.setEntity (body);
    }
}
