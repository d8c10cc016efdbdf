/*
 * Holds the cue list a parser built and hands it out as is. Subclasses only pass their list up to
 * the constructor. readAll is the common first step of each parser: it turns the raw stream into
 * one string before any matching starts.
 */
package kr.ixtevio.lib.zoneplayer.subtitles2.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;

/**
 * 파싱한 자막 파일 하나: 시작 시간 순서의 자막 목록.
 */
public abstract class BaseSubtitlesObject {
    /**
     * This is the same list object the parser passed in; getCues returns it without copying.
     */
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

    /** 스트림 전체를 주어진 문자셋으로 읽는다(파서들이 쓴다). 스트림은 닫지 않는다. */
    public static String readAll(InputStream is, String charset) throws IOException {
        Reader reader = new InputStreamReader(is, charset);
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        // read returns -1 only at end of stream, and any pass may fill fewer than 4096 chars, so
        // only count chars are appended.
        while ((count = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, count);
        }
        return sb.toString();
    }
}
