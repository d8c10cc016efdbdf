package kr.ixtevio.lib.zoneplayer.subtitles2.model;

/**
 * 자막 파일의 형식이 잘못되었을 때 파서가 던지는 예외.
 */
public class SubtitlesParsingException extends Exception {

    /**
     * A checked exception, so parse callers handle bad files separately from IOException.
     */
    public SubtitlesParsingException(String message) {
        super(message);
    }
}
