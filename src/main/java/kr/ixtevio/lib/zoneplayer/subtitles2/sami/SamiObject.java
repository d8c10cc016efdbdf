package kr.ixtevio.lib.zoneplayer.subtitles2.sami;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.ixtevio.lib.zoneplayer.subtitles2.base.BaseSubtitlesObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;

/**
 * 파싱한 SAMI(SMI) 파일. 언어(P 태그의 Class, 예: KRCC, ENCC)마다 자막 목록이 있고,
 * getCues() 는 첫 언어(STYLE 에 선언된 순서, 없으면 본문에 나온 순서)의 목록이다.
 * Class 가 없는 파일은 언어 "" 하나만 갖는다.
 */
public class SamiObject extends BaseSubtitlesObject {
    private final Map<String, List<SubtitlesCue>> cuesByLanguage;

    SamiObject(LinkedHashMap<String, List<SubtitlesCue>> cuesByLanguage) {
        super(cuesByLanguage.isEmpty() ? new ArrayList<SubtitlesCue>() : cuesByLanguage.values().iterator().next());
        this.cuesByLanguage = cuesByLanguage;
    }

    /**
     * @return 언어(Class 이름, 대문자) 목록, getCues() 의 언어가 처음
     */
    public List<String> getLanguages() {
        return new ArrayList<String>(cuesByLanguage.keySet());
    }

    /**
     * @param language Class 이름(대소문자 무관)
     * @return 그 언어의 자막 목록, 없는 언어면 빈 목록
     */
    public List<SubtitlesCue> getCues(String language) {
        List<SubtitlesCue> cues = cuesByLanguage.get(language.toUpperCase(Locale.ROOT));
        return cues != null ? cues : Collections.<SubtitlesCue>emptyList();
    }
}
