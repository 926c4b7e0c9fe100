/*
 * Presents a TV channel player on top of an IMediaPlayer, the shared PlayControl and the
 * M3u8Manager singleton. The constructor hands the player, surface and context to PlayControl,
 * registers internal player listeners and starts WebService, which release stops. The play
 * overloads record the channel and times in MediaInfo, choose live or playback mode, and ask
 * M3u8Manager for the stream with times in seconds; seeking and quality changes go through the
 * same manager calls. Internal listeners forward events to the client listeners set through the
 * setters and move mTVState, which getCurrentState reports. getCurrentPosition joins the manager's
 * begin time with PlayControl's live clock.
 */
package com.zalvilin.play;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.zalvilin.constant.Constant;
import com.zalvilin.m3u8.manager.M3u8Manager;
import com.zalvilin.service.WebService;
import com.zalvilin.util.DateFormat;
import com.zalvilin.util.SystemTime;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TVPlayer implements ITVPlayer {

	private Context mContext;
	private IMediaPlayer mMediaPlayer;
	private SurfaceHolder mHolder;
	private MediaInfo mMediaInfo;
	private PlayControl mPlayControl;
	private M3u8Manager mM3u8Manager;
	/**
	 * -1 until a play call or a player event sets one of the TVSTATE values.
	 */
	private int mTVState = -1;
	/**
	 * Chosen by which play overload ran last; decides whether seekto and setCurrentQuality use the
	 * manager's seekTo or playback.
	 */
	private boolean isLive = true;
	/**
	 * Rate string passed to M3u8Manager on later play and seek calls; empty until a quality is
	 * chosen.
	 */
	private String mCurrentRate = "";
	private PlayQuality mCurrentQuality = PlayQuality.NONE;
	private OnQualityChangedListener mQualityChangedListener;
	/**
	 * Set only by pause, so resume does nothing after stop or before any pause.
	 */
	private boolean isPaused;

	// ////////////listener/////////////
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			if (miOnBufferListener != null) {
				miOnBufferListener.onBufferingUpdate(percent);
			}
		}
	};
	/**
	 * Always reports the error as handled by returning true, and marks the state as error whether
	 * or not a client listener is set.
	 */
	private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
			if (miOnErrorListener != null) {
				miOnErrorListener.onError(framework_err, impl_err);
			}
			mTVState = TVSTATE_ERROR;
			return true;
		}
	};
	private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (miOnInfoListener != null) {
				miOnInfoListener.onInfo(what, extra);
			}
			// Any info code other than buffering start or end marks the state as error.
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				mTVState = TVSTATE_PAUSED;
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				mTVState = TVSTATE_PLAYING;
				break;
			default:
				mTVState = TVSTATE_ERROR;
				break;
			}

			return true;
		}
	};
	private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			// Playback starts as soon as preparation ends; the state becomes PREPARED only when a
			// client listener is registered.
			mp.start();
			if (miOnPreparedListener != null) {
				miOnPreparedListener.onPrepared();
				mTVState = TVSTATE_PREPARED;
			}
		}
	};
	private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mp) {
			if (miOnCompletionListener != null) {
				miOnCompletionListener.onCompletion();
			}
			mTVState = TVSTATE_PLAY_COMPLETE;
		}
	};
	private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
			if (miOnVideoSizeChangedListener != null) {
				miOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
			}
			// Any size change is taken as playback running.
			mTVState = TVSTATE_PLAYING;
		}
	};
	private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			if (miOnSeekCompleteListener != null) {
				miOnSeekCompleteListener.onSeekComplete();
			}
			mTVState = TVSTATE_PLAYING;

		}
	};
	/**
	 * Client listeners, set through the setters; while one is null, its events only update
	 * mTVState.
	 */
	private ITVPlayer.OnBufferingUpdateListener miOnBufferListener = null;
	private ITVPlayer.OnErrorListener miOnErrorListener = null;
	private ITVPlayer.OnInfoListener miOnInfoListener = null;
	private ITVPlayer.OnCompletionListener miOnCompletionListener = null;
	private ITVPlayer.OnSeekCompleteListener miOnSeekCompleteListener = null;
	private ITVPlayer.OnVideoSizeChangedListener miOnVideoSizeChangedListener = null;
	private ITVPlayer.OnPreparedListener miOnPreparedListener = null;

	// ////////////listener end/////////////

	public TVPlayer(Context context, IMediaPlayer mediaPlayer,
			SurfaceHolder holder) {

		mContext = context;
		mHolder = holder;
		mMediaPlayer = mediaPlayer;
		mMediaInfo = new MediaInfo();
		// PlayControl is shared, so this overwrites whatever an earlier TVPlayer injected, and its
		// playUrl will use this context and holder.
		mPlayControl = PlayControl.getInstance();
		mPlayControl.setContext(mContext);
		mPlayControl.setSurfaceHoler(mHolder);
		mPlayControl.setIMediaPlayer(mMediaPlayer);
		mM3u8Manager = M3u8Manager.getInstance();
		mMediaPlayer.setDisplay(mHolder);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setScreenOnWhilePlaying(true);
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		mMediaPlayer.setOnInfoListener(mOnInfoListener);
		mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		// FOR WEBSERVICE
		mContext.startService(new Intent(mContext, WebService.class));
		// 如果没有校准就校准下
		if (SystemTime.time_diff == -1) {
			// Calibration runs on its own thread so construction does not wait for it.
			new Thread() {
				public void run() {
					SystemTime.getTimeDiff();
				};
			}.start();
		}
	}

	private void setMediaInfo(MediaInfo mediaInfo) {
		mMediaInfo = mediaInfo;
	}

	public SurfaceHolder getSurHolder() {
		return mHolder;
	}

	// ////////////player api/////////////////////
	public void release() {
		mPlayControl.release();
		mM3u8Manager.release();
		// Stops the WebService that the constructor started.
		Intent intent = new Intent(mContext, WebService.class);
		mContext.stopService(intent);
		System.out.println("TVPlayer release");
	}

	@Override
	public void play(final String tvId) {
		// Begin and end are both the current time, and the manager gets 0 where the other overload
		// passes the start in seconds.
		Date lastTime = SystemTime.getCurrentDate();
		playTv(tvId, lastTime, lastTime, true);
		mM3u8Manager.seekTo(mMediaInfo.getTvId(), 0, 0, null, mCurrentRate);
	}

	@Override
	public void play(final String tvId, final Date startTime) {
		playTv(tvId, startTime, startTime, true);
		// The start time is converted from ms to seconds for the manager.
		mM3u8Manager.seekTo(mMediaInfo.getTvId(), DateFormat.dateToLong(startTime) / 1000, 0,
				null, mCurrentRate);
	}

	@Override
	public void play(final String tvId, final Date startTime,
			final Date endTime) {
		// Playback mode with a fixed end; both bounds go to the manager in seconds.
		playTv(tvId, startTime, endTime, false);
		mM3u8Manager.playback(1, mMediaInfo.getTvId(),
				DateFormat.dateToLong(startTime) / 1000,
				DateFormat.dateToLong(endTime) / 1000, null, mCurrentRate);

	}

	private void playTv(final String tvId, final Date startTime,
			final Date endTime, boolean isLive) {
		this.isLive = isLive;
		String media_id = tvId;
		// A null or empty id falls back to a fixed default id, which the play methods then use.
		if (media_id == null || media_id.equals("")) {
			media_id = Constant.DEFAULT_TVID;
		}
		mMediaInfo.setTvId(media_id);
		mMediaInfo.setBegintime(DateFormat.dateToString(startTime,
				"yyyy-MM-dd HH:mm:ss"));
		mMediaInfo.setEndtime(DateFormat.dateToString(endTime,
				"yyyy-MM-dd HH:mm:ss"));
		setMediaInfo(mMediaInfo);
		// The state is PLAYING at once, before any stream has loaded.
		mTVState = TVSTATE_PLAYING;
	}

	@Override
	public void stop() {
		mPlayControl.stop();
		// stop only pauses the manager and leaves isPaused false, so a later resume does nothing.
		mM3u8Manager.pause();
		mTVState = TVSTATE_STOPED;

	}

	@Override
	public void pause() {
		// Does nothing unless the player is playing, so a second pause is a no-op.
		if (mPlayControl.isPlaying()) {
			mPlayControl.pause();
			mM3u8Manager.pause();
			isPaused = true;
			mTVState = TVSTATE_PAUSED;
		}
	}

	@Override
	public void resume() {
		if (isPaused) {
			System.out.println("TVPlayer resume");
			mPlayControl.start();
			mM3u8Manager.start();
			isPaused = false;
			mTVState = TVSTATE_PLAYING;
		}

	}

	@Override
	public void seekto(Date position) {
		String media_id = mMediaInfo.getTvId();
		// Live mode seeks the manager to the absolute target time in seconds.
		if (isLive) {
			if (media_id != null && !media_id.equals("")) {
				mM3u8Manager.seekTo(media_id, DateFormat.dateToLong(position)
						/ 1000, 0, null, mCurrentRate);
				mTVState = TVSTATE_PLAYING;
			}
		} else {
			// Playback mode turns the target into an offset from the begin time: begin 12:00:00
			// and target 12:05:30 give 330 seconds, which seekToPosition turns into 330000 ms;
			// targets at or before the begin time are ignored.
			long begin_seconds = DateFormat.stringToLong(
					mMediaInfo.getBegintime(), "yyyy-MM-dd HH:mm:ss") / 1000;
			long position_seconds = DateFormat.dateToLong(position) / 1000;
			int offset_seconds = (int) (position_seconds - begin_seconds);
			if (mMediaPlayer != null && position_seconds > begin_seconds) {
				// The manager's begin time moves to the target, and getCurrentPosition adds the
				// live clock to it.
				mM3u8Manager.setBegintimeSeconds(position_seconds);
				mPlayControl.seekToPosition(offset_seconds);
				mTVState = TVSTATE_PLAYING;
			}
		}
	}

	@Override
	public int getCurrentState() {
		return mTVState;
	}

	@Override
	public Date getCurrentPosition() {
		// Begin seconds times 1000 plus live-clock ms: a begin of 1000 s and 55000 ms give 1055000
		// ms.
		return DateFormat.longToDate(mM3u8Manager.getBegintimeSeconds() * 1000
				+ mPlayControl.getLivePosition(), "yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getDuration() {
		// Converts ms to whole seconds; 0 while no player is set.
		return mPlayControl.getDuration() / 1000;
	}

	@Override
	public int getVideoHeight() {
		return mPlayControl.getVideoHeight();
	}

	@Override
	public int getVideoWidth() {
		return mPlayControl.getVideoWidth();
	}

	@Override
	public boolean isPlaying() {
		return mPlayControl.isPlaying();
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		// Only stores the holder for PlayControl's next load; the current player's display is not
		// changed here.
		mHolder = holder;
		mPlayControl.setSurfaceHoler(mHolder);
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		miOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener tempListener) {
		// The wrapper also freezes the live position through buffStart once the stream completes;
		// a null listener clears it.
		miOnCompletionListener = tempListener == null ? null : new OnCompletionListener() {

			@Override
			public void onCompletion() {
				tempListener.onCompletion();
				mPlayControl.buffStart();
			}
		};
	}

	@Override
	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		miOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		miOnBufferListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		miOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(final OnInfoListener tempListener) {
		// Wrapped so that buffering start and end open and close the live-clock gap before the
		// client sees the event; because the internal info listener forwards only when one is set,
		// the clock tracks buffering only while a client info listener exists.
		miOnInfoListener = tempListener == null ? null : new OnInfoListener() {

			@Override
			public boolean onInfo(int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					mPlayControl.buffStart();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					mPlayControl.buffEnd();
				default:
					break;
				}

				// The client's return value is passed on, but the internal info listener ignores
				// it.
				return tempListener.onInfo(what, extra);
			}
		};
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		miOnPreparedListener = listener;

	}

	// //////////quality/////////////////////
	public String qualityToString(PlayQuality quality) {
		// ADAPTIVE and NORMAL both map to 400k; NONE and any unlisted value give an empty rate.
		String rate = "";

		switch (quality) {
		case NONE:
			rate = "";
			break;
		case ADAPTIVE:
			rate = "400k";
			break;
		case LOW:
			rate = "200k";
			break;
		case NORMAL:
			rate = "400k";
			break;
		case HIGH:
			rate = "800k";
			break;
		case SUPER:
			rate = "1000k";
			break;
		default:
			break;
		}
		return rate;
	}

	private String customQuality = "";

	public PlayQuality valueToType(final String value) {
		// Stored before matching, so the last value passed here is the rate that setCurrentQuality
		// uses for CUSTOM; value must be non-null, since equals is called on it first.
		customQuality = value;
		if (value.equals("200k")) {
			return PlayQuality.LOW;
		} else if (value.equals("400k")) {
			return PlayQuality.NORMAL;
		} else if (value.equals("800k")) {
			return PlayQuality.HIGH;
		} else if (value.equals("1000k")) {
			return PlayQuality.SUPER;
		} else {
			// Any other non-empty value is CUSTOM, and an empty one ends as NONE.
			if (value != null && !value.equals("")) {
				return PlayQuality.CUSTOM;
			} else if (value != null && !value.equals("")) {
				return PlayQuality.NORMAL;
			}
		}
		return PlayQuality.NONE;
	}

	@Override
	public PlayQuality getCurrentQuality() {
		return mCurrentQuality;
	}

	@Override
	public void setCurrentQuality(final PlayQuality quality) {

		String media_id = mMediaInfo.getTvId();
		System.out.println("setQuality:" + quality);
		// Kept so that the listener receives the quality that was replaced.
		PlayQuality originalQuality = mCurrentQuality;
		mCurrentQuality = quality;
		mCurrentRate = quality != PlayQuality.CUSTOM ? qualityToString(quality) : customQuality;
		// Live mode requests the stream again with the new rate, passing 0 as the live play
		// overload does.
		if (isLive) {
			SystemTime.getCurrentDate();
			if (quality != PlayQuality.CUSTOM) {
				mM3u8Manager.seekTo(media_id, 0, 0, null, qualityToString(quality));
			} else {
				mM3u8Manager.seekTo(media_id, 0, 0, null, customQuality);
			}
		} else {
			// Playback mode requests playback from getCurrentPosition to the stored end time with
			// the new rate.
			if (quality != PlayQuality.CUSTOM) {
				mM3u8Manager.playback(1,
						media_id,
						DateFormat.dateToLong(getCurrentPosition()) / 1000,
						DateFormat.stringToLong(mMediaInfo.getEndtime(),
								"yyyy-MM-dd HH:mm:ss") / 1000,
						null, qualityToString(quality));
			} else {
				mM3u8Manager.playback(1,
						media_id,
						DateFormat.dateToLong(getCurrentPosition()) / 1000,
						DateFormat.stringToLong(mMediaInfo.getEndtime(),
								"yyyy-MM-dd HH:mm:ss") / 1000,
						null, customQuality);
			}
			
		}
		if (mQualityChangedListener != null) {
			mQualityChangedListener.onQualityChanged(originalQuality);
		}
	}

	@Override
	public List<PlayQuality> getUsableQualities(final String tvId) {
		// Returns the same fixed list for every id; tvId is not used.
		return Arrays.asList(PlayQuality.LOW, PlayQuality.NORMAL, PlayQuality.HIGH, PlayQuality.SUPER);
	}
	@Override
	public void setQualityChangedListener(final ITVPlayer.OnQualityChangedListener listener) {
		mQualityChangedListener = listener;
	}
}
