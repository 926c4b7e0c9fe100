/*
 * Serves one HTTP connection on its own thread, calling HttpService.handleRequest repeatedly with
 * one context until the connection closes, the thread is interrupted or an exception ends the
 * loop. Errors are logged, not rethrown, and the connection is shut down on every exit path.
 */
package com.zalvilin.httpserver;

import android.util.Log;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

/**
 *  File Description:单线程的处理
 */
public class WorkerThread extends Thread {
	private final HttpService service;
	private final HttpServerConnection conn;
	public WorkerThread(HttpService service,HttpServerConnection conn) {
		this.service = service;
		this.conn = conn;
	}
	public void run() {
		BasicHttpContext context = new BasicHttpContext();
		try {
			// When a response carries "Connection: close", the service closes the connection after
			// writing it, so isOpen turns false and the loop ends after that single request.
			while (!Thread.interrupted() && this.conn.isOpen()) {
				this.service.handleRequest(this.conn, context);
			}
		} catch(ConnectionClosedException ex) {
			Log.d("Web", "Client closed connection");
		} catch(IOException ex) {
			Log.d("Web", "I/O error: " + ex.getMessage());
		} catch( HttpException ex) {
			Log.d("Web","Unrecoverable HTTP protocol violation: " + ex.getMessage());
		}finally {
			try {
				// shutdown runs even after a normal exit, and its own IOException is ignored
				// because the thread ends anyway.
				this.conn.shutdown();
			} catch(IOException ignore) {}
		}
	}
}
