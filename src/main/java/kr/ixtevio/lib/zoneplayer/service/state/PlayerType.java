package kr.ixtevio.lib.zoneplayer.service.state;

/**
 * The engine behind a DogPlayer.
 */
public enum PlayerType {
	MEDIA_PLAYER, // android.media.MediaPlayer
	EXO_PLAYER, // ExoPlayer
	CAT_PLAYER; // media3 ExoPlayer
}
