package kr.ixtevio.lib.zoneplayer.service.player.needs;

/**
 * Source format, taken from the last path segment of the source URL.
 */
public enum SourceType {
	NONE, // 알 수 없음
	MP3, // 음성
	MP4, // 동영상
	/**
	 * An HLS playlist rather than a single media file.
	 */
	M3U8; // HLS 스트리밍
}
