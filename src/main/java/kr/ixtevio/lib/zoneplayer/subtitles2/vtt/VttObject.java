/*
 * Holds the cues VttParser built, which are already sorted by start; the package-private
 * constructor leaves creation to this package.
 */
package kr.ixtevio.lib.zoneplayer.subtitles2.vtt;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.subtitles2.base.BaseSubtitlesObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;

/**
 * 파싱한 WebVTT 파일.
 */
public class VttObject extends BaseSubtitlesObject {

    VttObject(List<SubtitlesCue> cues) {
        super(cues);
    }
}
