/*
 * Turns a SAMI file into cue lists per language in three passes. The STYLE blocks before BODY give
 * the declared class order. parseBlock then splits each SYNC of the comment-free body into text
 * per class. Finally each language's entries are sorted by start and chained into cues. parseBlock
 * fills bodyClasses as it goes, and that list decides which languages get a list at all. The
 * LinkedHashMap keeps the chosen language order, so SamiObject can take the first entry.
 */
package kr.ixtevio.lib.zoneplayer.subtitles2.sami;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.ixtevio.lib.zoneplayer.subtitles2.base.BaseSubtitlesObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesParsingException;

/**
 * SAMI(SMI) 파서.
 *
 * <pre>
 * &lt;SAMI&gt;&lt;HEAD&gt;&lt;STYLE&gt;&lt;!--
 * .KRCC { Name: 한국어; lang: ko-KR; }
 * .ENCC { Name: English; lang: en-US; }
 * --&gt;&lt;/STYLE&gt;&lt;/HEAD&gt;
 * &lt;BODY&gt;
 * &lt;SYNC Start=1000&gt;&lt;P Class=KRCC&gt;안녕하세요&lt;br&gt;반갑습니다
 * &lt;P Class=ENCC&gt;Hello
 * &lt;SYNC Start=3500&gt;&lt;P Class=KRCC&gt;&amp;nbsp;
 * &lt;P Class=ENCC&gt;&amp;nbsp;
 * &lt;/BODY&gt;&lt;/SAMI&gt;
 * </pre>
 *
 * SYNC 하나의 자막은 그 언어의 다음 SYNC 에서 끝나고, 마지막 자막은 끝이 없다(Long.MAX_VALUE).
 * Class 없는 텍스트(P 없음, Class 없는 P)는 그 SYNC 에 자기 P 가 없는 모든 언어에 쓴다.
 * 텍스트는 HTML 그대로 두고(줄바꿈은 공백으로), &amp;nbsp; 만 있는 자막도 화면을 지우는 자막으로 남긴다.
 * 태그 이름과 속성은 대소문자를 가리지 않는다. 스트림은 닫지 않는다.
 */
public class SamiParser {
    /**
     * Tag and attribute names match in any case. Class names are upper-cased with Locale.ROOT
     * wherever they are read, so KRCC and krcc count as one language.
     */
    private static final int FLAGS = Pattern.CASE_INSENSITIVE;
    private static final Pattern SAMI_TAG = Pattern.compile("<SAMI\\b", FLAGS);
    private static final Pattern BODY_TAG = Pattern.compile("<BODY\\b[^>]*>", FLAGS);
    private static final Pattern BODY_END = Pattern.compile("</BODY\\s*>", FLAGS);
    /**
     * The lazy .*? with DOTALL stops at the first </STYLE>, so several STYLE blocks are found one
     * after another.
     */
    private static final Pattern STYLE_BLOCK = Pattern.compile("<STYLE\\b[^>]*>(.*?)</STYLE\\s*>", FLAGS | Pattern.DOTALL);
    private static final Pattern STYLE_CLASS = Pattern.compile("\\.([A-Za-z0-9_-]+)\\s*\\{");
    private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    private static final Pattern SYNC_TAG = Pattern.compile("<SYNC\\b([^>]*)>", FLAGS);
    private static final Pattern SYNC_END = Pattern.compile("</SYNC\\s*>", FLAGS);
    /**
     * The backreference makes the closing quote equal the opening one, or both absent. The value
     * stops at a quote, whitespace or >, so Start='1000' and Start=1000 both give 1000.
     */
    private static final Pattern START_ATTR = Pattern.compile("\\bStart\\s*=\\s*([\"']?)([^\"'\\s>]*)\\1", FLAGS);
    private static final Pattern P_TAG = Pattern.compile("<P\\b([^>]*)>", FLAGS);
    private static final Pattern P_END = Pattern.compile("</P\\s*>", FLAGS);
    private static final Pattern CLASS_ATTR = Pattern.compile("\\bClass\\s*=\\s*([\"']?)([^\"'\\s>]*)\\1", FLAGS);
    /**
     * A run of line breaks, with the spaces around it, becomes one space: "a \r\n  b" becomes "a
     * b".
     */
    private static final Pattern LINE_BREAKS = Pattern.compile("\\s*[\\r\\n]+\\s*");

    // Class 없는 텍스트의 키
    private static final String NO_CLASS = "";

    private final String charset;

    public SamiParser(String charset) {
        this.charset = charset;
    }

    public SamiObject parse(InputStream is) throws SubtitlesParsingException, IOException {
        String content = BaseSubtitlesObject.readAll(is, charset);

        if (!SAMI_TAG.matcher(content).find()) {
            throw new SubtitlesParsingException("Not a SAMI file: no <SAMI> tag");
        }
        Matcher bodyStart = BODY_TAG.matcher(content);
        if (!bodyStart.find()) {
            throw new SubtitlesParsingException("SAMI file without <BODY>");
        }

        // STYLE 에 선언된 Class 순서
        List<String> styleClasses = new ArrayList<String>();
        // Only the text before BODY is searched, so a STYLE inside the body adds no classes.
        Matcher style = STYLE_BLOCK.matcher(content.substring(0, bodyStart.start()));
        while (style.find()) {
            Matcher cls = STYLE_CLASS.matcher(style.group(1));
            while (cls.find()) {
                styleClasses.add(cls.group(1).toUpperCase(Locale.ROOT));
            }
        }

        Matcher bodyEnd = BODY_END.matcher(content);
        // Without </BODY>, the body runs to the end of the file.
        int end = bodyEnd.find(bodyStart.end()) ? bodyEnd.start() : content.length();
        // Comments are removed before SYNC matching, so a SYNC inside a comment is never read.
        String body = COMMENT.matcher(content.substring(bodyStart.end(), end)).replaceAll("");

        // SYNC 마다 언어별 텍스트
        List<Long> starts = new ArrayList<Long>();
        List<Map<String, String>> texts = new ArrayList<Map<String, String>>();
        List<String> bodyClasses = new ArrayList<String>();

        Matcher sync = SYNC_TAG.matcher(body);
        boolean found = sync.find();
        while (found) {
            Matcher start = START_ATTR.matcher(sync.group(1));
            if (!start.find()) {
                throw new SubtitlesParsingException("SYNC without Start: " + sync.group());
            }
            long startTime;
            try {
                // Start must be a whole number of milliseconds. Values such as 1000.5 or an empty
                // value end the whole parse with an exception.
                startTime = Long.parseLong(start.group(2));
            } catch (NumberFormatException e) {
                throw new SubtitlesParsingException("Invalid SYNC Start: " + sync.group());
            }

            int blockStart = sync.end();
            // The next SYNC is found before this block is cut, because its start is where this
            // block ends. found then carries over to the loop test.
            found = sync.find();
            String block = body.substring(blockStart, found ? sync.start() : body.length());
            // </SYNC> may or may not be present; removing it keeps it out of the cue text.
            block = SYNC_END.matcher(block).replaceAll("");

            starts.add(startTime);
            // starts and texts stay index-aligned: entry i of each belongs to the i-th SYNC in
            // file order.
            texts.add(parseBlock(block, bodyClasses));
        }

        // 언어 순서: STYLE 에 선언된 순서, 그다음 본문에만 나온 Class
        List<String> languages = new ArrayList<String>();
        for (String cls : styleClasses) {
            // A class declared in STYLE but never used in the body gets no list.
            if (bodyClasses.contains(cls) && !languages.contains(cls)) {
                languages.add(cls);
            }
        }
        for (String cls : bodyClasses) {
            if (!languages.contains(cls)) {
                languages.add(cls);
            }
        }
        // Text with no class at all gives the single NO_CLASS language. A body with no SYNC gives
        // no language, so the map is empty and SamiObject falls back to an empty list.
        if (languages.isEmpty() && !starts.isEmpty()) {
            languages.add(NO_CLASS);
        }

        LinkedHashMap<String, List<SubtitlesCue>> cuesByLanguage = new LinkedHashMap<String, List<SubtitlesCue>>();
        for (String language : languages) {
            List<long[]> times = new ArrayList<long[]>();
            List<String> lines = new ArrayList<String>();
            for (int i = 0; i < starts.size(); i++) {
                // A language's own text comes first and the SYNC's class-free text fills in for
                // it. A SYNC with neither is skipped for this language, so the previous cue runs
                // on until the next SYNC that has text.
                String text = texts.get(i).get(language);
                if (text == null) {
                    text = texts.get(i).get(NO_CLASS);
                }
                if (text != null) {
                    // Each entry keeps its start and its index into lines, so the text can still
                    // be found after times is sorted.
                    times.add(new long[] {starts.get(i), lines.size()});
                    lines.add(text);
                }
            }
            // 시작 시간 순(같은 시간은 파일 순서), 끝 시간은 다음 자막의 시작
            Collections.sort(times, new Comparator<long[]>() {
                @Override
                public int compare(long[] a, long[] b) {
                    return Long.compare(a[0], b[0]);
                }
            });
            List<SubtitlesCue> cues = new ArrayList<SubtitlesCue>();
            for (int i = 0; i < times.size(); i++) {
                // Example: starts 1000 and 3500 give the cues 1000-3500 and 3500-Long.MAX_VALUE.
                // Two entries with the same start give the first a zero-length cue.
                long cueEnd = i + 1 < times.size() ? times.get(i + 1)[0] : Long.MAX_VALUE;
                cues.add(new SubtitlesCue(times.get(i)[0], cueEnd, lines.get((int) times.get(i)[1])));
            }
            cuesByLanguage.put(language, cues);
        }

        return new SamiObject(cuesByLanguage);
    }

    /**
     * SYNC 하나의 내용을 Class 별 텍스트로 나눈다. P 앞의 텍스트와 Class 없는 P 는 NO_CLASS 로 모은다.
     */
    private static Map<String, String> parseBlock(String block, List<String> bodyClasses) {
        // A LinkedHashMap keeps the classes in the order they appear within the SYNC.
        Map<String, String> result = new LinkedHashMap<String, String>();
        Matcher p = P_TAG.matcher(block);
        int textStart = 0;
        String cls = NO_CLASS;
        boolean found = p.find();
        while (true) {
            // A text piece runs from the end of the previous P (or the block start) to the next P
            // (or the block end). It belongs to cls, the class of the P before it.
            String text = block.substring(textStart, found ? p.start() : block.length());
            text = LINE_BREAKS.matcher(P_END.matcher(text).replaceAll("")).replaceAll(" ").trim();
            // P 앞의 빈 텍스트는 자막이 아니다; P 안의 빈 텍스트는 그 언어를 지우는 자막이다
            if (!(textStart == 0 && text.isEmpty())) {
                String old = result.get(cls);
                // A class that appears twice in one SYNC is joined with <br>: two KRCC paragraphs
                // "a" and "b" give "a<br>b".
                result.put(cls, old == null ? text : old + "<br>" + text);
                // Classes are recorded in first-seen order across all SYNCs. This list is shared
                // with parse and sets the language order there.
                if (!cls.equals(NO_CLASS) && !bodyClasses.contains(cls)) {
                    bodyClasses.add(cls);
                }
            }
            if (!found) {
                break;
            }
            Matcher c = CLASS_ATTR.matcher(p.group(1));
            // A P without Class puts the text that follows it under NO_CLASS.
            cls = c.find() ? c.group(2).toUpperCase(Locale.ROOT) : NO_CLASS;
            textStart = p.end();
            found = p.find();
        }
        return result;
    }
}
