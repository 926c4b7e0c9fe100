/*
 * Player contract that TVPlayer and PlayControl drive: set a data source, prepare, start, then
 * pause, seek, stop, reset or release, with events coming back through one listener setter per
 * kind. JkMediaPlayer implements it, and its tests show that calls made in the wrong state are
 * ignored and that getCurrentState moves to a new code at each step. TVPlayer registers its own
 * listener on every setOn setter and maps those events onto its own listeners and state.
 */
package com.zalvilin.play;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 类描述:播放器接口, 回调都带上发出事件的播放器
 */
public interface IMediaPlayer {
	int getCurrentPosition();
	int getDuration();
	int getVideoHeight();
	int getVideoWidth();
	boolean isPlaying();
	void prepare();
	void prepareAsync();
	void release();
	void reset();
	void seekTo(int msec);
	void start();
	void pause();
	void stop();
	int getCurrentState();
	void setDisplay(SurfaceHolder holder);
	void setSurfaceType(SurfaceView view);
	void setAudioStreamType(int streamtype);
	void setDataSource(Context context, Uri path);
	void setDataSource(String path);
	void setScreenOnWhilePlaying(boolean screenOn);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
	void setOnCompletionListener(OnCompletionListener listener);
	void setOnErrorListener(OnErrorListener listener);
	void setOnInfoListener(OnInfoListener listener);
	void setOnPreparedListener(OnPreparedListener listener);
	void setOnSeekCompleteListener(OnSeekCompleteListener listener);
	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
	}
}
