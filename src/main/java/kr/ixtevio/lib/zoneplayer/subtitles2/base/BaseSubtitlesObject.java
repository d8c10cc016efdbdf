package kr.ixtevio.lib.zoneplayer.subtitles2.base;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;

/**
 * 파싱한 자막 파일 하나: 시작 시간 순서의 자막 목록.
 */
public abstract class BaseSubtitlesObject {
    private final List<SubtitlesCue> cues;

    protected BaseSubtitlesObject(List<SubtitlesCue> cues) {
        this.cues = cues;
    }

    public List<SubtitlesCue> getCues() {
        return cues;
    }

    public int size() {
        return cues.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" (").append(cues.size()).append(" cues)");
        for (SubtitlesCue cue : cues) {
            sb.append('\n').append(cue);
        }
        return sb.toString();
    }
}
