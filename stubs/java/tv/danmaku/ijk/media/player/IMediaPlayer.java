/*
 * Stand-in for the ijkplayer library's player interface (ijkplayer-java is served by no
 * registry). It holds only the listener types that com.zalvilin.play.JkMediaPlayer implements.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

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
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}
}
