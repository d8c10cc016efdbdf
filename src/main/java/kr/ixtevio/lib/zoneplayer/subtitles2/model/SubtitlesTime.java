/*
 * Wraps one millisecond offset. toString splits it into hours, minutes, seconds and milliseconds,
 * and the hours do not wrap at 24, so 90000000 prints as 25:00:00.000.
 */
package kr.ixtevio.lib.zoneplayer.subtitles2.model;

import java.util.Locale;

/**
 * 자막 시간: 미디어 처음부터의 밀리초.
 */
public class SubtitlesTime {
    private final long full_time;

    public SubtitlesTime(long full_time) {
        this.full_time = full_time;
    }

    public long getFull_time() {
        return full_time;
    }

    /**
     * WebVTT 형식 HH:MM:SS.mmm, 예: 3723004 -> 01:02:03.004
     */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d",
                full_time / 3600000, full_time / 60000 % 60, full_time / 1000 % 60, full_time % 1000);
    }
}
