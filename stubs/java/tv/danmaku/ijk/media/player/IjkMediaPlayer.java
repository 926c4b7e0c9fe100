/*
 * Stand-in for the ijkplayer library's IjkMediaPlayer, whose native decoder cannot run here.
 * A plain player that decodes nothing: setDataSource rejects an empty path, prepareAsync reads
 * the data source over HTTP and, on a 200, takes the duration as the sum of the playlist's
 * #EXTINF lengths; start, pause and stop keep a playing flag; seekTo keeps the position.
 * Callbacks come on the main looper; with no decoding there are no buffering, completion, info
 * or video-size events.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.option.AvFourCC;
import tv.danmaku.ijk.media.player.option.format.AvFormatOption_HttpDetectRangeSupport;

public class IjkMediaPlayer implements IMediaPlayer {

	/** MediaPlayer's codes for an unknown error and for an I/O failure */
	private static final int MEDIA_ERROR_UNKNOWN = 1;
	private static final int MEDIA_ERROR_IO = -1004;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile String dataSource;
	private volatile long duration;
	private volatile long position;
	private volatile boolean playing;

	private OnErrorListener onErrorListener;
	private OnPreparedListener onPreparedListener;
	private OnSeekCompleteListener onSeekCompleteListener;

	public void setAvOption(AvFormatOption_HttpDetectRangeSupport option) {
	}

	public void setOverlayFormat(AvFourCC format) {
	}

	public void setDataSource(String path) throws IOException {
		if (path == null || path.isEmpty()) {
			throw new IllegalArgumentException("no path to open");
		}
		dataSource = path;
	}

	public void prepareAsync() {
		final String source = dataSource;
		new Thread("IjkMediaPlayer prepare") {
			@Override
			public void run() {
				int what = MEDIA_ERROR_UNKNOWN;
				int extra = 0;
				long total = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
					extra = connection.getResponseCode();
					if (extra == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								connection.getInputStream(), "UTF-8"));
						String line;
						while ((line = reader.readLine()) != null) {
							if (line.startsWith("#EXTINF:")) {
								String length = line.substring(8).split(",")[0].trim();
								total += (long) (Double.parseDouble(length) * 1000);
							}
						}
						reader.close();
					}
					connection.disconnect();
				} catch (IOException e) {
					what = MEDIA_ERROR_IO;
				}
				final boolean prepared = extra == HttpURLConnection.HTTP_OK;
				final long length = total;
				final int errorWhat = what;
				final int errorExtra = extra;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// a reset or a new data source since this started drops its result
						if (source == null || !source.equals(dataSource)) {
							return;
						}
						if (prepared) {
							duration = length;
							if (onPreparedListener != null) {
								onPreparedListener.onPrepared(IjkMediaPlayer.this);
							}
						} else if (onErrorListener != null) {
							onErrorListener.onError(IjkMediaPlayer.this, errorWhat, errorExtra);
						}
					}
				});
			}
		}.start();
	}

	public void start() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void stop() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void seekTo(long msec) {
		position = msec;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onSeekCompleteListener != null) {
					onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
				}
			}
		});
	}

	public long getCurrentPosition() {
		return position;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * This always returns 0 here; the library's player reports the decoded video's size once it is
	 * known.
	 */
	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	public void reset() {
		dataSource = null;
		duration = 0;
		position = 0;
		playing = false;
	}

	/**
	 * Here release only resets, so the player can take a new data source afterwards. The library's
	 * release frees the native player for good.
	 */
	public void release() {
		reset();
	}

	/**
	 * This stub ignores the surface, whereas the library's player renders video onto it.
	 */
	public void setDisplay(SurfaceHolder holder) {
	}

	public void setAudioStreamType(int streamtype) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		onSeekCompleteListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
	}
}
