/*
 * Splits the text into lines, checks the WEBVTT signature and skips the header up to the first
 * blank line. It then reads blocks separated by blank lines: NOTE, STYLE and REGION blocks are
 * skipped, and every other block becomes one cue from its timing line and the lines after it. The
 * cues are sorted by start before they are wrapped in a VttObject. A bad signature, a missing
 * timing line or a bad timestamp ends the whole parse with SubtitlesParsingException.
 */
package kr.ixtevio.lib.zoneplayer.subtitles2.vtt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.ixtevio.lib.zoneplayer.subtitles2.base.BaseSubtitlesObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesParsingException;

/**
 * WebVTT 파서.
 *
 * <pre>
 * WEBVTT
 *
 * 1
 * 00:00:01.000 --> 00:00:04.500 align:middle
 * 첫 줄
 * 둘째 줄
 *
 * 01:05.250 --> 01:07.000
 * 시간은 생략 가능
 * </pre>
 *
 * 여러 줄의 자막은 &lt;br&gt; 로 이어 붙인다(화면에서는 Html.fromHtml 로 그린다). NOTE, STYLE, REGION 블록은 건너뛴다.
 * 스트림은 닫지 않는다.
 */
public class VttParser {
    // (HH:)MM:SS.mmm, 시간은 두 자리 이상
    private static final Pattern TIMESTAMP = Pattern.compile("(?:(\\d{2,}):)?([0-5]\\d):([0-5]\\d)\\.(\\d{3})");
    private static final String ARROW = "-->";

    private final String charset;

    public VttParser(String charset) {
        this.charset = charset;
    }

    public VttObject parse(InputStream is) throws SubtitlesParsingException, IOException {
        // The limit -1 keeps trailing empty strings. split always returns at least one element, so
        // lines[0] exists even for an empty stream.
        String[] lines = BaseSubtitlesObject.readAll(is, charset).split("\r\n|\r|\n", -1);

        String signature = lines[0];
        // A leading byte order mark, if decoding left one, is dropped before the signature check.
        if (signature.length() > 0 && signature.charAt(0) == '\uFEFF') {
            signature = signature.substring(1);
        }
        // WEBVTT must be followed by nothing, a space or a tab, so "WEBVTTX" is rejected and
        // "WEBVTT - title" is accepted.
        if (!signature.startsWith("WEBVTT") || (signature.length() > 6 && signature.charAt(6) != ' ' && signature.charAt(6) != '\t')) {
            throw new SubtitlesParsingException("Not a WebVTT file: missing WEBVTT signature");
        }

        // 헤더는 첫 빈 줄까지
        int i = 1;
        while (i < lines.length && !lines[i].trim().isEmpty()) {
            i++;
        }

        List<SubtitlesCue> cues = new ArrayList<SubtitlesCue>();
        List<String> block = new ArrayList<String>();
        while (i < lines.length) {
            // 빈 줄로 나뉜 블록 하나를 읽는다
            block.clear();
            while (i < lines.length && lines[i].trim().isEmpty()) {
                i++;
            }
            while (i < lines.length && !lines[i].trim().isEmpty()) {
                block.add(lines[i]);
                i++;
            }
            // An empty block means only trailing blank lines were left, so reading stops.
            if (block.isEmpty()) {
                break;
            }

            String first = block.get(0);
            // The keyword must stand alone or be followed by a space or tab, so a cue whose
            // identifier is "NOTES" is still read as a cue.
            if (isBlockOf(first, "NOTE") || isBlockOf(first, "STYLE") || isBlockOf(first, "REGION")) {
                continue;
            }

            // 타이밍 줄 앞에는 식별자 한 줄이 올 수 있다
            int timingLine;
            if (first.contains(ARROW)) {
                timingLine = 0;
            } else if (block.size() > 1 && block.get(1).contains(ARROW)) {
                timingLine = 1;
            } else {
                // A block with no --> in its first two lines is an error, not a block to skip.
                throw new SubtitlesParsingException("Cue without timing line: " + first);
            }

            String timing = block.get(timingLine);
            int arrow = timing.indexOf(ARROW);
            // For "00:00:01.000 --> 00:00:04.500 align:middle", start is 1000. rest is
            // "00:00:04.500 align:middle", and its first token gives an end of 4500.
            long start = parseTimestamp(timing.substring(0, arrow).trim(), timing);
            String rest = timing.substring(arrow + ARROW.length()).trim();
            // 끝 시간 뒤의 cue 설정(align:, line: 등)은 쓰지 않는다
            String[] endAndSettings = rest.split("[ \t]+", 2);
            long end = parseTimestamp(endAndSettings[0], timing);

            StringBuilder text = new StringBuilder();
            // The lines after the timing line form the text, so a block that holds only a timing
            // line gives a cue with empty text.
            for (int j = timingLine + 1; j < block.size(); j++) {
                if (text.length() > 0) {
                    text.append("<br>");
                }
                text.append(block.get(j));
            }
            cues.add(new SubtitlesCue(start, end, text.toString()));
        }

        // 시간 검색(이진 검색)을 위해 시작 시간 순으로 둔다; 같은 시간은 파일 순서 유지
        Collections.sort(cues, new Comparator<SubtitlesCue>() {
            @Override
            public int compare(SubtitlesCue a, SubtitlesCue b) {
                return Long.compare(a.getStartTime().getFull_time(), b.getStartTime().getFull_time());
            }
        });

        return new VttObject(cues);
    }

    private static boolean isBlockOf(String line, String keyword) {
        return line.startsWith(keyword) && (line.length() == keyword.length() || line.charAt(keyword.length()) == ' ' || line.charAt(keyword.length()) == '\t');
    }

    private static long parseTimestamp(String value, String line) throws SubtitlesParsingException {
        Matcher m = TIMESTAMP.matcher(value);
        // matches() needs the whole value to fit the pattern, so extra characters or a one-digit
        // minute fail.
        if (!m.matches()) {
            throw new SubtitlesParsingException("Invalid timestamp '" + value + "' in: " + line);
        }
        // Example: "01:05.250" has no hour group, which gives 0 + 1*60000 + 5*1000 + 250 = 65250.
        long hours = m.group(1) != null ? Long.parseLong(m.group(1)) : 0;
        return hours * 3600000L
                + Long.parseLong(m.group(2)) * 60000L
                + Long.parseLong(m.group(3)) * 1000L
                + Long.parseLong(m.group(4));
    }
}
