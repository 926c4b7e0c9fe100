/*
 * Serves a file named by the request path from under docRoot as an octet stream, or a fixed HTML
 * 404 page when the path names no readable regular file; either way the response asks for the
 * connection to be closed.
 */
package com.zalvilin.httpserver;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 *  File Description:返回 docRoot 下请求路径所指文件的处理类
 */
public class HttpFileHandler implements HttpRequestHandler {
    private String docRoot;

    public HttpFileHandler(String docRoot) {
        this.docRoot = docRoot;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Drops any query and then percent-decodes; URLDecoder also turns '+' into a space, so
        // '/data/a+b.ts?x=1' looks for 'data/a b.ts' under docRoot.
        String path = URLDecoder.decode(request.getRequestLine().getUri().split("\\?")[0], "UTF-8");
        File file = new File(this.docRoot, path);
        // Directories and unreadable files fall through to the 404 branch.
        if (file.isFile() && file.canRead()) {
            response.setHeader ("Content-Type", "application/octet-stream");
            response.addHeader ("Content-Length", "" + file.length());
            response.setEntity (new FileEntity(file));
        } else {
            String content = "<html><head></head><body><center><h1>Welcome to Http Server<h1></center>" +
                    "<p>" + "Error 404, file not found.</p></body></html>";
            response.setHeader ("Content-Type", "text/html");
            response.setStatusCode(404);
            // The length counts UTF-8 bytes, not characters.
            response.addHeader ("Content-Length", "" + content.getBytes("UTF-8").length);
            response.setEntity (new StringEntity(content, "UTF-8"));
        }
        response.setHeader ("Connection", "close");
    }
}
