/*
 * Listens on a TCP port on its own thread and hands each accepted connection to a new daemon
 * WorkerThread that runs one HttpService shared by every connection. run builds the response
 * interceptors, connection parameters and handler registry, then loops on accept until running is
 * cleared, the thread is interrupted or an IOException ends it. close, called from another thread,
 * clears running and closes the server socket; closing the socket is what wakes the blocked accept
 * with an exception and ends the loop. The server socket is also closed in run's finally block, so
 * either path releases the port.
 */
package com.zalvilin.httpserver;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 *  文件描述：web服务器
 */
public class WebServer extends Thread {
    /**
     * Set true only after setup completes in run; close sets it false.
     */
    private boolean running = false;
    private ServerSocket serverSocket = null;
	private int port;
    private String docRoot;
    private HashMap<String,HttpRequestHandler> handlers;
    public static String m3u8Str ="";
    /**
     * 构造方法
     */
    public WebServer(int port,String docRoot , HashMap<String,HttpRequestHandler> handlers) {
    	this.port = port;
    	this.docRoot = docRoot;
        this.handlers = handlers;
    }
    
    /**
     * 运行
     */
    public void run() {
        try {
        	 serverSocket = new ServerSocket(this.port);
        	 serverSocket.setReuseAddress(true);
        	 BasicHttpProcessor processor = new BasicHttpProcessor();
             // Each response gets a Date header, a Server header and a Connection header from
             // these interceptors.
             processor.addInterceptor(new ResponseDate());
             processor.addInterceptor(new ResponseServer());
             processor.addInterceptor(new ResponseConnControl());
             HttpService httpService  = new HttpService (processor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
             HttpParams params = new BasicHttpParams();
             // A read that waits 2000 ms without data throws in the worker, which then shuts that
             // connection down; the ORIGIN_SERVER value is what ResponseServer puts in the Server
             // header.
             params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 2000)
                     .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8192)
                     .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                     .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                     .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "Http/1.1");
             httpService.setParams(params);

             HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
             if (this.handlers != null && this.handlers.size() > 0) {
                 for (Map.Entry<String, HttpRequestHandler> entry : this.handlers.entrySet()) {
                     // Keys are request URI patterns as matched by HttpRequestHandlerRegistry,
                     // where "*" is a wildcard.
                     registry.register(entry.getKey(), entry.getValue());
                 }
             } else {
                 HttpFileHandler fileHandler = new HttpFileHandler(this.docRoot);
                 registry.register("*", fileHandler);
             }
             httpService.setHandlerResolver(registry);
             this.running = true;
             // The flag and interrupt status are checked only between accepts, because accept
             // blocks until a client connects or the socket is closed.
             while (this.running && !Thread.interrupted()) {
            	 Log.d("Web","loop................................");
            	 Socket incomeSocket =  serverSocket.accept();
            	 DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
            	 // Every connection is bound with the same params, so each socket gets the timeout
            	 // and buffer size set above.
            	 conn.bind(incomeSocket, params);
            	 Thread t = new WorkerThread(httpService, conn);
                 // Daemon workers do not keep the process alive once other threads have ended.
                 t.setDaemon(true);
                 t.start();
             }
         } catch (IOException e) {
            this.running = false;
            Log.d("Web","IOException:"+e);
            e.printStackTrace();
         } finally {
            try {
              if (serverSocket != null) {
            	  Log.d("Web","serverSocket.close"+serverSocket.getLocalSocketAddress());
            	  serverSocket.close();
              }
            } catch (IOException e) {
            	Log.d("Web","serverSocket.close IOException:"+e);
            }
         }
    }
    
    /**
     * 关闭
     */
    public void close() {
        // running is cleared before the socket is closed, so the loop condition is already false
        // when the failed accept unwinds run.
        this.running = false;
        try {
            if (serverSocket != null) {
            	serverSocket.close();
            }
          } catch (IOException e) {
          	Log.d("Web","serverSocket.close IOException:"+e);
          } 
    }
}
