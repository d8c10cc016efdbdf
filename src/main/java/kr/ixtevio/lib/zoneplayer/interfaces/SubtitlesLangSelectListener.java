package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * A subtitle language picked from the language list: its position and its title.
 */
public interface SubtitlesLangSelectListener {
    /**
     * position is the language's row in the list, and subtitlesLang is its title.
     */
    void onSelectSubtitlesLang(int position, String subtitlesLang);
}
