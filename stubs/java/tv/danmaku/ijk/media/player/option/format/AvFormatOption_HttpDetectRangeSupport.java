/*
 * Stand-in for the ijkplayer library's HTTP range-detection option: only the value JkMediaPlayer
 * sets.
 */
package tv.danmaku.ijk.media.player.option.format;

public enum AvFormatOption_HttpDetectRangeSupport {
	Disable
}
