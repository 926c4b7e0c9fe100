/*
 * Serves HTTP from an Android service: onCreate maps "/data*" to an HttpFileHandler rooted at
 * Constant.WEBROOT and the catch-all "*" to an HttpAppHandler, then starts a WebServer on
 * Constant.PORT, and onDestroy closes it.
 */
package com.zalvilin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zalvilin.DataListener;
import com.zalvilin.constant.Constant;
import com.zalvilin.httpserver.HttpAppHandler;
import com.zalvilin.httpserver.HttpFileHandler;
import com.zalvilin.httpserver.WebServer;

import java.util.HashMap;

import org.apache.http.protocol.HttpRequestHandler;

public class WebService extends Service {

	public class LocalBinder extends Binder {
		public WebService getService() {
			return WebService.this;
		}
		public void seekTo(String cmd, String param, DataListener listener){
			
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks Android to restart the service after it is killed and to redeliver the last intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		server.close();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Web","onCreate().......");
		handlers = new HashMap<String, HttpRequestHandler>();
		// Keys are path patterns handed to WebServer, which does the matching.
		handlers.put("*", new HttpAppHandler(""));
		handlers.put("/data*", new HttpFileHandler(Constant.WEBROOT));
		server = new WebServer(Constant.PORT, Constant.WEBROOT, handlers);
		// A freshly built server has not started yet, so this check prevents a second start call.
		if (!server.isAlive()) {
			Log.d("Web","webServer isAlive.......");
			// The daemon flag is set before start, the order a Thread requires.
			server.setDaemon(true);
			server.start();
			Log.d("Web","webServer start.......");
		}
	}

	private WebServer server;
	private HashMap<String, HttpRequestHandler> handlers;
	
}
