package kr.ixtevio.lib.zoneplayer.subtitles;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;

/**
 * 예전 SMI 자막 트랙(SmiTrack, MultiSmiTrack)과 플레이어 사이의 연결.
 * 트랙은 scheduleUpdate 로 초기화를 요청받고, 파싱 결과는 onPrepared, 현재 자막은 onData 로 돌려준다.
 */
public interface MediaTimeProvider {

	void scheduleUpdate(OnMediaTimeListener listener, String subtitlesPath, String encode, String ENCODE);

	void scheduleUpdate(OnMediaTimeListener listener, ArrayList<SubtitlesData> arrayListSubtitles);

	/**
	 * @param code 0: 자막 있음, -1: 자막 없음
	 */
	void onPrepared(int code);

	/**
	 * Same codes as onPrepared(int). parsedData carries the subtitles that were read.
	 */
	void onPrepared(int code, ArrayList<SubtitlesData> parsedData);

	void onData(SmiData smiData);

	/**
	 * Times here are in microseconds (Us), while SmiData times are milliseconds.
	 */
	long getCurrentTimeUs(boolean precise, boolean monotonic) throws IllegalStateException;

	void notifyAt(long timeUs, OnMediaTimeListener listener);

	void cancelNotifications(OnMediaTimeListener listener);

	interface OnMediaTimeListener {

		void initialize(String path, String encodeType);

		void initialize(String packageName, String subtitlesPath, String encodeType);

		void initialize(ArrayList<SubtitlesData> subtitlesDataList);

		void onTimedEvent(long timeUs);

		void onTimedEvent(int index, long time);

		void onSeek(long timeUs);

		void onStop();
	}
}
