/*
 * Holds one shared controller around an IMediaPlayer and keeps a wall-clock play position for live
 * streams. Callers inject the player, Context and SurfaceHolder through setters. Each method that
 * uses the player is skipped, or returns 0 or false, while no player is set or after release has
 * nulled it. playUrl loads a new source on a background task, under the same instance lock that
 * release takes. startPlay, buffStart and buffEnd, driven also by pause and start, keep the clock
 * that getLivePosition reads: elapsed time minus time spent buffering or paused.
 */
package com.zalvilin.play;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zalvilin.task.JAsyncTask;
import com.zalvilin.util.SystemTime;

public class PlayControl implements IPlayControler {
	/**
	 * Scale of the seek bar used by seekTo: a progress of 1000 means the full duration.
	 */
	public static final int MAX_SEEKBAR_LENGTH = 1000;
	/**
	 * Created lazily by getInstance and shared by every TVPlayer, so the injected player, context
	 * and clock state belong to the last caller.
	 */
	private static PlayControl mPlayControl = null;
	private IMediaPlayer mIMediaPlayer;
	private Context mContext;
	private SurfaceHolder mHolder;
	/**
	 * Wall-clock ms from SystemTime when startPlay ran; 0 means not started, and stop resets it,
	 * so getLivePosition then returns 0.
	 */
	private long startTime;
	/**
	 * When the current buffering or pause gap began.
	 */
	private long buffStartTime;
	/**
	 * Total ms of closed gaps, subtracted from elapsed time.
	 */
	private long buffTime;
	/**
	 * Last computed live position, held fixed while a gap is open.
	 */
	private long position;
	/**
	 * Set by pause and cleared by start; while it is set, buffEnd does nothing, so a buffering-end
	 * event cannot close a pause gap.
	 */
	private boolean isPausing;
	private boolean isBuffering;
	private PlayControl() {
	}

	public static PlayControl getInstance() {
		if (mPlayControl == null) {
			synchronized (PlayControl.class) {
				if (mPlayControl == null) {
					mPlayControl = new PlayControl();
				}
			}
		}
		return mPlayControl;
	}

	public void setIMediaPlayer(IMediaPlayer mIMediaPlayer) {
		this.mIMediaPlayer = mIMediaPlayer;
	}

	@Override
	public void start() {
		if (mIMediaPlayer != null) {
			mIMediaPlayer.start();
			isPausing=false;
			// isPausing must be cleared first, or buffEnd would return early and the pause gap
			// would stay open.
			buffEnd();
		}
	}

	@Override
	public void pause() {
		if (mIMediaPlayer != null) {
			mIMediaPlayer.pause();
			isPausing=true;
			// Opens a gap so that paused time is left out of getLivePosition.
			buffStart();
		}
	}

	@Override
	public int getDuration() {
		if (mIMediaPlayer != null) {
			return mIMediaPlayer.getDuration();
		}
		return 0;
	}

	public int getCurrentState() {
		if (mIMediaPlayer != null) {
			return mIMediaPlayer.getCurrentState();
		}
		return 0;
	}

	public int getVideoHeight() {
		if (mIMediaPlayer != null) {
			return mIMediaPlayer.getVideoHeight();
		}
		return 0;
	}

	public int getVideoWidth() {
		if (mIMediaPlayer != null) {
			return mIMediaPlayer.getVideoWidth();
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (mIMediaPlayer != null) {
			return mIMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void seekTo(int progress) {
		if (mIMediaPlayer != null &&progress>=0&&progress<mIMediaPlayer.getDuration()) {
			// Maps seek-bar progress to ms: progress 250 with a 200000 ms duration seeks to
			// 250/1000*200000 = 50000 ms, and the float cast keeps 250/1000 from truncating to 0.
			mIMediaPlayer.seekTo((int) ((float) progress / MAX_SEEKBAR_LENGTH * mIMediaPlayer
					.getDuration()));
		}
	}
	
	/**
	 * pos is in seconds: 90 becomes 90000 ms and is accepted only if the duration in whole seconds
	 * exceeds 90; a player that is not playing is restarted after the seek.
	 */
	public void seekToPosition(int pos){
		if(mIMediaPlayer != null && pos < mIMediaPlayer.getDuration()/1000){
			mIMediaPlayer.seekTo(pos*1000);
			if(mIMediaPlayer != null && !mIMediaPlayer.isPlaying()){
				mIMediaPlayer.start();
			}
		}
	}
	
	/**
	 * pos is an offset in ms added to the current position, so negative values move back.
	 */
	public void seekBy(int pos){
		if(mIMediaPlayer != null && pos < mIMediaPlayer.getDuration()){
			int seekTo = mIMediaPlayer.getCurrentPosition() + pos;
			mIMediaPlayer.seekTo(seekTo);
		}
	}
	
	public void play_or_pause(){
		if(mIMediaPlayer != null){
			if(mIMediaPlayer.isPlaying()){
				mIMediaPlayer.pause();
			}else {
				mIMediaPlayer.start();
			}
		}
	}
	
	public int getCurrentPlayPosition(MediaInfo mediaInfo) {
		long position = 0;
		return Math.round(position / 1024);
	}

	@Override
	public boolean isPlaying() {
		if (mIMediaPlayer != null) {
			return mIMediaPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public boolean canPause() {
		if (mIMediaPlayer != null && mIMediaPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public synchronized void release() {
		if (mIMediaPlayer != null) {
			mIMediaPlayer.release();
			mIMediaPlayer = null;
		}
	}

	@Override
	public void playUrl(final String videoUrl) {
		// Reset, data source and prepareAsync run on a JAsyncTask, under the lock that release
		// takes, so a release waits for them. URLs starting with "android" go through the
		// Context/Uri overload, and the rest are passed as a string.
		new JAsyncTask<Void, Void, String>("player") {
			@Override
			protected String doInBackground(Void... params) {	
				Log.d("setDataSource","===playUrl setDataSource start===" + videoUrl);
				try {
					synchronized (PlayControl.this) {
						if (mIMediaPlayer != null) {
							mIMediaPlayer.reset();
							if (videoUrl!=null&&videoUrl.startsWith("android")) {
								mIMediaPlayer.setDataSource(mContext,
										Uri.parse(videoUrl));
							} else if (videoUrl != null) {
								mIMediaPlayer.setDataSource(videoUrl);
							} else {
								Log.d("setDataSource","-----====setDataSource null============");
							}
							if (mHolder!=null) {
								mIMediaPlayer.setDisplay(mHolder);
							}
							mIMediaPlayer.prepareAsync();
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.d("setDataSource","IllegalArgumentException error");
				} catch (IllegalStateException e) {
					Log.d("setDataSource","IllegalStateException error");
					e.printStackTrace();
				}
				Log.d("setDataSource","--====setDataSource end============");
				return null;
			}

		}.execute();

	}

	@Override
	public void stop() {
		if (mIMediaPlayer != null) {
			mIMediaPlayer.stop();
			startTime = 0;
		}
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void reset() {
		if (mIMediaPlayer != null) {
			mIMediaPlayer.reset();
		}
	}

	/**
	 * Elapsed ms since startPlay minus gap time: startTime 10000, now 70000 and buffTime 5000 give
	 * 55000. While a gap is open, the value frozen by buffStart is returned instead.
	 */
	public long getLivePosition() {
		if (startTime!=0) {
			if(!isBuffering){
				position=SystemTime.currentTimeMillis()-buffTime-startTime;
			} 
			return position;
		} else {
			return 0;
		}
	}

	/**
	 * Must run before getLivePosition returns anything but 0; it also discards any open gap and
	 * its accumulated time.
	 */
	public void startPlay(){
		startTime=SystemTime.currentTimeMillis();
		buffTime=0;
		isPausing=false;
		isBuffering=false;
	}
	
	public void buffStart(){
		// Repeated start events are ignored, so the first one stays the gap's reference time.
		if (isBuffering) {
			return;
		}
		buffStartTime=SystemTime.currentTimeMillis();
		// Freezes the position at the moment the gap opens.
		position=SystemTime.currentTimeMillis()-buffTime-startTime;
		isBuffering=true;
	}
	
	public void buffEnd(){
		if (!isBuffering||isPausing) {
			return;
		}
		// Adds the closed gap to the total: a gap opened at 40000 and closed at 43000 adds 3000
		// ms.
		buffTime=buffTime+SystemTime.currentTimeMillis()-buffStartTime;
	
		isBuffering=false;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setSurfaceHoler(SurfaceHolder mHolder) {
		this.mHolder = mHolder;
	}
}
