/*
 * Adapts the ijk native player to the IMediaPlayer interface by keeping its own state field,
 * mState, which the control methods check before forwarding a call. Both those calls and the
 * native callbacks advance it. The expected order is construct or reset (IDLE), setDataSource
 * (INITIALIZED), register listeners, and prepareAsync (PREPARING). After that, start, pause,
 * seekTo and stop follow once the prepared callback has moved the state on. Each listener setter
 * wraps the caller's listener so callbacks receive this adapter instead of the native player.
 * release frees the native player, and reset builds a new one.
 */
package com.zalvilin.play;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.option.AvFourCC;
import tv.danmaku.ijk.media.player.option.format.AvFormatOption_HttpDetectRangeSupport;

public class JkMediaPlayer implements IMediaPlayer {
    private final static int STATE_ERROR              = -1;
    private final static int STATE_IDLE               = 0;
    private final static int STATE_INITIALIZED        = 1;
    private final static int STATE_PREPARING          = 2;
    private final static int STATE_PREPARED           = 3;
    private final static int STATE_PLAYING            = 4;
    private final static int STATE_PAUSED             = 5;
    private final static int STATE_STOPED            = 6;
    private final static int STATE_COMPLETE           = 7;
    private final static int STATE_RELEASE            = 9;
    
    /**
     * Starts at the same value as STATE_ERROR until the constructor sets IDLE. It is volatile so
     * that writes made inside the callback wrappers are visible to other threads.
     */
    private volatile int mState = -1;
    
    private IjkMediaPlayer mMediaPlayer = null;

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener mOnCompletionListener = null;

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener mOnErrorListener = null;

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener mOnInfoListener = null;

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener mOnPreparedListener = null;

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = null;

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = null;

    /**
     * Cached duration in ms; -1 means unknown. getDuration fills it and resets it to -1 outside
     * the playback states, and reset clears it for the next source.
     */
    private long mDuration = -1;

    //构造函数
    public JkMediaPlayer()
    {
    	// Turns off HTTP range detection and selects the RV32 overlay format. reset repeats these
    	// two options when it has to recreate the player after release.
    	mMediaPlayer = new IjkMediaPlayer();
    	mMediaPlayer.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);
    	mMediaPlayer.setOverlayFormat(AvFourCC.SDL_FCC_RV32);
    	mState = STATE_IDLE;
    }

	@Override
	//获取当前播放进度的当前位置 (以毫秒为单位)
	public int getCurrentPosition() {
		if(isInPlaybackState()) {
			return (int)mMediaPlayer.getCurrentPosition();
		} else {
			System.out.println("ijkmediaplayer,error!call getCurrentPosition() in state "+ mState);
			return 0;
		}
	}

	@Override
	//获取当前mediaPlayer对象持续的时间以毫秒为单位,未处于可播放状态时返回-1
	public int getDuration() {
		if(isInPlaybackState()) {
			 // Caches only positive durations. The first call after preparing with a native
			 // duration of 120000 stores 120000, and later calls return it without asking the
			 // native player. A native 0 is not cached and is queried again on every call.
			 if (mDuration > 0) {
				 return (int)mDuration;
			 }
			 mDuration = mMediaPlayer.getDuration();
			 return (int)mDuration;
		}
        // Outside the playback states the cache is cleared, so the next valid call reads the
        // duration afresh.
        mDuration = -1;
        return (int)mDuration;
	}

	@Override
	public int getVideoHeight() {
		int height = 0;
		if(mState != STATE_RELEASE) {
			height = mMediaPlayer.getVideoHeight();
		}
		return height;
	}

	@Override
	public int getVideoWidth() {
		int width = 0;
		if(mState != STATE_RELEASE) {
			width = mMediaPlayer.getVideoWidth();
			System.out.println("ijkmediaplayer,[DefaultPlayer|getVideoWidth]width=" + width);
		}
		return width;
	}

	@Override
	//是否处于播放状态
	public boolean isPlaying() {
		if(isInPlaybackState() && mMediaPlayer.isPlaying()) {
			return true;
		}
	    return false;
	}

	@Override
	//同步装载，仅更新状态
	public void prepare() {
		// Does no native preparation. It only moves INITIALIZED or STOPED to PREPARED so the
		// playback methods accept calls. Any other state is logged and left unchanged.
		if(mState == STATE_INITIALIZED ||
			mState == STATE_STOPED) {
			System.out.println("ijkmediaplayer,call prepare() in state "+ mState);
			mState = STATE_PREPARED;
		} else {
			System.out.println("ijkmediaplayer,error!call prepare() in state "+ mState);
		}
	}

	@Override
	//异步的形式装载流媒体资源
	public void prepareAsync() {
		// Moves to PREPARING, which isInPlaybackState rejects. start, seekTo and pause are refused
		// until the wrapper from setOnPreparedListener sets PREPARED, so that listener must be
		// registered before this call.
		if(isInPlaybackState()) {
			mMediaPlayer.prepareAsync();
			mState = STATE_PREPARING;
		} else {
			System.out.println("ijkmediaplayer,error!call prepareAsync() in state "+ mState);
		}
	}

	@Override
	//释放资源。
	//MediaPlayer使用完后，应该立刻调用release(),释放资源．
	public void release() {
		if(mMediaPlayer != null) {
			// Resets, releases and then drops the reference. A second release does nothing, and
			// only reset can create a new native player.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mState = STATE_RELEASE;
		}
	}

	@Override
	//将mediaPlayer从error状态恢复到idle状态
	public void reset() {
		// Recreates the native player with the constructor's options when release has dropped it,
		// so reset is also the way out of RELEASE. The cached duration is cleared for the next
		// source.
		if(mMediaPlayer == null) {
			mMediaPlayer = new IjkMediaPlayer();
	    	mMediaPlayer.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);
	    	mMediaPlayer.setOverlayFormat(AvFourCC.SDL_FCC_RV32);
		}
		mMediaPlayer.reset();
		mDuration = -1;
		mState = STATE_IDLE;
	}

	@Override
	//调整播放进度
	public void seekTo(int msec) {
		if(isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
		} else {
			System.out.println("ijkmediaplayer,error!call seekTo() in state "+ mState);
		}
	}

	//判断当前mediaplayer是否处于可操作的播放相关状态(播放器存在且不处于出错、空闲、准备中或初始状态)
	protected boolean isInPlaybackState() {
		boolean inState = false;
		// Accepts INITIALIZED, PREPARED, PLAYING, PAUSED, STOPED and COMPLETE. Rejects a null
		// player and the RELEASE, IDLE, PREPARING and ERROR states.
		if((mMediaPlayer != null)
				&& (mState != STATE_RELEASE)
				&& (mState != STATE_IDLE)
				&& (mState != STATE_PREPARING)
				&& (mState != STATE_ERROR)) {
			inState = true;
		}
		return inState;
	}
	
	@Override
	//开始播放
	public void start() {
		if(isInPlaybackState()) {
			mMediaPlayer.start();
			mState = STATE_PLAYING;
		} else {
			System.out.println("ijkmediaplayer,error!call start() in state "+ mState);
		}
	}

	@Override
	//暂停
	public void pause() {
		if(isInPlaybackState()) {
			// If the native player is not actually playing, pause does nothing and the state is
			// kept.
			if (mMediaPlayer.isPlaying()) {
				 mMediaPlayer.pause();
				 mState = STATE_PAUSED;
			}
		} else {
			System.out.println("ijkmediaplayer,error!call pause() in state "+ mState);
		}
	}

	@Override
	//停止播放
	public void stop() {
		// Checks only that a native player exists, so stop is forwarded in any state before
		// release, including IDLE and ERROR, and ends in STOPED.
		if(mMediaPlayer != null) {
			mMediaPlayer.stop();
			System.out.println("ijkmediaplayer,mMediaPlayer.stop()");
			mState = STATE_STOPED;
		} else {
			System.out.println("ijkmediaplayer,error!call stop() in state "+ mState);
		}
	}
	
	@Override
	public int getCurrentState() {
		return mState;
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		// A null holder is ignored rather than passed on.
		if(holder != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void setSurfaceType(SurfaceView view) {
		view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		mMediaPlayer.setAudioStreamType(streamtype);
	}

	@Override
	public void setDataSource(Context context, Uri path) {		
		// The context is unused; the Uri is passed on in its string form.
		setDataSource(path.toString());
	}
	
	@Override
	public void setDataSource(String path) {
		// Accepted only in IDLE, that is after construction or reset; a path the player rejects
		// leaves it IDLE.
		if(mState == STATE_IDLE) {
			try  {
			mMediaPlayer.setDataSource(path);
			mState = STATE_INITIALIZED;
			}catch(IllegalArgumentException e){
				e.printStackTrace(); 
			}catch(IllegalStateException e) {
				e.printStackTrace();
			}catch(IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("ijkmediaplayer,error!call setDataSource() in state "+ mState);
		}
	}
	
	@Override
	//播放缓冲监听器
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener tempListener) {
		// Replaces any earlier wrapper. The caller's listener receives this adapter and the native
		// buffering percentage.
		mOnBufferingUpdateListener = 
			new tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(tv.danmaku.ijk.media.player.IMediaPlayer mp,
					int percent) {
				tempListener.onBufferingUpdate(JkMediaPlayer.this, percent);
				System.out.println("ijkmediaplayer,onBufferingUpdate "+ percent);
			}
		};
		mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
	}

	@Override
	//播放完成监听器
	public void setOnCompletionListener(final OnCompletionListener tempListener) {
		mOnCompletionListener = 
			new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {
			public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
				tempListener.onCompletion(JkMediaPlayer.this);
				System.out.println("ijkmediaplayer,onCompletion ");
				// Set after the caller's listener returns, so during onCompletion getCurrentState
				// still reports the earlier state, such as PLAYING.
				mState = STATE_COMPLETE;
			}
		};
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
	}

	@Override
	//设置错误监听器
	public void setOnErrorListener(final OnErrorListener tempListener) {
		mOnErrorListener = 
			new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {
			public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer mp,
					int what, int Extra) {
				// Set before the caller's listener runs, so the listener already sees ERROR, and
				// playback calls are refused until reset. The listener's result is returned to the
				// native player.
				mState = STATE_ERROR;
				System.out.println("ijkmediaplayer,onError "+ what);
				return tempListener.onError(JkMediaPlayer.this, what, Extra);
			}
		};
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
	}

	@Override
	//设置信息监听器
	public void setOnInfoListener(final OnInfoListener tempListener) {
		mOnInfoListener = 
			new tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener() {
			public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer mp, 
					int what, int arg1) {
				System.out.println("ijkmediaplayer,onInfo "+ what);
				return tempListener.onInfo(JkMediaPlayer.this, what, arg1);
			}
		};
		mMediaPlayer.setOnInfoListener(mOnInfoListener);
	}

	@Override
	//设置播放准备监听器
	public void setOnPreparedListener(final OnPreparedListener tempListener) {
		mOnPreparedListener = 
			new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {
			public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
				// Set before the caller's listener runs, so a start or seekTo issued from
				// onPrepared passes the state check.
				mState = STATE_PREPARED;
				System.out.println("ijkmediaplayer,onPrepared ");
				tempListener.onPrepared(JkMediaPlayer.this);		
			}
		};
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
	}

	@Override
	//设置拖动完成监听器
	public void setOnSeekCompleteListener(
			final OnSeekCompleteListener tempListener) {
		mSeekCompleteListener = 
			new tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
				tempListener.onSeekComplete(JkMediaPlayer.this);
				System.out.println("ijkmediaplayer,onSeekComplete ");
			}
		};
		mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
	}

	@Override
	//设置视频大小改变监听器
	public void setOnVideoSizeChangedListener(
			final OnVideoSizeChangedListener tempListener) {
		mVideoSizeChangedListener = 
			new tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(tv.danmaku.ijk.media.player.IMediaPlayer mp, int width,  
					int height, int sarNum, int sarDen) {
				System.out.println("ijkmediaplayer,onVideoSizeChanged " + width + " , " + height);
				// The sample aspect ratio values sarNum and sarDen are dropped; only width and
				// height are forwarded.
				tempListener.onVideoSizeChanged(JkMediaPlayer.this, width, height);
			}
		};
		mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		try {
		// Exceptions from the native call are printed and swallowed, so the caller gets no sign of
		// failure.
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
		}catch(IllegalArgumentException e) {
			e.printStackTrace();
		}catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
