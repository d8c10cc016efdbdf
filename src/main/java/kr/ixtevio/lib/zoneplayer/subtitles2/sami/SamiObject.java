package kr.ixtevio.lib.zoneplayer.subtitles2.sami;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.subtitles2.base.BaseSubtitlesObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;

/**
 * 파싱한 SAMI(SMI) 파일. 언어(P 태그의 Class, 예: KRCC, ENCC)마다 자막 목록이 있고,
 * getCues() 는 첫 언어(STYLE 에 선언된 순서, 없으면 본문에 나온 순서)의 목록이다.
 * Class 가 없는 파일은 언어 "" 하나만 갖는다.
 */
public class SamiObject extends BaseSubtitlesObject {
    SamiObject(LinkedHashMap<String, List<SubtitlesCue>> cuesByLanguage) {
        // Only the first language's list is kept; the rest of the map is dropped. An empty map (no
        // SYNC at all) gives an empty list.
        super(cuesByLanguage.isEmpty() ? new ArrayList<SubtitlesCue>() : cuesByLanguage.values().iterator().next());
    }
}
