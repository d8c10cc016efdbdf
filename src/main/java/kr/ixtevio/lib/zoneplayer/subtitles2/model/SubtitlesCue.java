package kr.ixtevio.lib.zoneplayer.subtitles2.model;

/**
 * 자막 한 구간: 시작 시간부터 끝 시간 전까지 보이는 텍스트. 텍스트는 Html.fromHtml 로 그리는 HTML 이다.
 */
public class SubtitlesCue {
    private final SubtitlesTime startTime;
    /**
     * The end is exclusive. SAMI cues end at the next start, and the last SAMI cue ends at
     * Long.MAX_VALUE.
     */
    private final SubtitlesTime endTime;
    private final String text;

    public SubtitlesCue(long startTimeMs, long endTimeMs, String text) {
        this.startTime = new SubtitlesTime(startTimeMs);
        this.endTime = new SubtitlesTime(endTimeMs);
        this.text = text;
    }

    public SubtitlesTime getStartTime() {
        return startTime;
    }

    public SubtitlesTime getEndTime() {
        return endTime;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Reads like a VTT timing line, e.g. "00:00:01.000 --> 00:00:04.500 text".
        return startTime + " --> " + endTime + " " + text;
    }
}
