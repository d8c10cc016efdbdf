package kr.ixtevio.lib.zoneplayer.subtitles2.model;

import android.content.Context;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;

/**
 * 자막 트랙(MediaTimeTrack)과 플레이어 사이의 연결.
 * 트랙은 scheduleUpdate 로 초기화를 요청받고, 파싱 결과는 onPrepared(언어 목록), 현재 자막은 onData 로 돌려준다.
 */
public interface MediaTimeProvider {

    /**
     * The order of arrayListSubtitles fixes the order of langList in onPrepared.
     */
    void scheduleUpdate(OnMediaTimeListener listener, ArrayList<SubtitlesData> arrayListSubtitles);

    /**
     * @param code 0: 자막 있음, -1: 자막 없음
     * @param langList 읽은 자막의 언어(제목) 목록, 자막 목록과 같은 순서
     */
    void onPrepared(int code, ArrayList<String> langList);

    void onData(SubtitlesCue cue);

    void cancelNotifications(OnMediaTimeListener listener);

    interface OnMediaTimeListener {

        void initialize(Context ctx, ArrayList<SubtitlesData> subtitlesDataList);

        /**
         * timeMs is in milliseconds, the same unit as SubtitlesTime.
         */
        void onTimedEvent(int subtitlesIndex, long timeMs);

        void onSeek(long timeMs);

        void onStop();
    }
}
