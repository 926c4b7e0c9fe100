/*
 * Stand-in for the ijkplayer library's overlay formats: only the one JkMediaPlayer sets.
 */
package tv.danmaku.ijk.media.player.option;

public enum AvFourCC {
	SDL_FCC_RV32
}
