package kr.ixtevio.lib.zoneplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.data.playerdata.SetBoolean;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;

/** The play-data rules: the player's links parsed as the player parses them, from JSON and from query strings. */
@RunWith(RobolectricTestRunner.class)
public class PlayDataRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Grows across all parses within one test, and the tests read its last entry or search it with
	 * contains.
	 */
	private final List<String> messages = new ArrayList<>();

	private ZonePlayerData parse(String link) {
		return (ZonePlayerData) IntentDataParser.instance(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)),
				new IntentDataParserListener() {
					@Override
					public void onParseFail(int code) {
						// Recorded as "fail <code>", e.g. "fail -1009" for an open-player link
						// without mrl, while messages are recorded as "<code> <value>".
						messages.add("fail " + code);
					}

					@Override
					public void onParseMessage(int code, String value) {
						messages.add(code + " " + value);
					}
				}).parseIntentData();
	}

	/** A host_download_play link carries the play JSON in its query, as the lecture list builds it. */
	private ZonePlayerData parseJson(JSONObject json) throws Exception {
		// The JSON text, encoded with URLEncoder, is the entire query of the link.
		return parse("zoneplayer://download-play?" + URLEncoder.encode(json.toString(), "UTF-8"));
	}

	@Test
	public void jsonListsAndResumeCappedAtProgress() throws Exception {
		// Mixes both list forms: bookmark-list is a JSON array, while index-list is a string that
		// itself holds a JSON array, and both must yield entries.
		JSONObject json = new JSONObject()
				.put("code", "1").put("site-id", "demo").put("user-id", "u1").put("lecture-id", "L1")
				.put("mrls", new JSONArray()
						.put(new JSONObject().put("url", "http://h/low.mp4").put("title", "일반"))
						.put(new JSONObject().put("url", "http://h/high.mp4").put("title", "고화질")))
				.put("subtitles-list", new JSONArray()
						.put(new JSONObject().put("subtitles-title", "한국어").put("subtitles-url", "http://h/ko.smi").put("subtitles-charset", "EUC-KR"))
						.put(new JSONObject().put("subtitles-title", "English").put("subtitles-url", "http://h/en.vtt")))
				.put("bookmark-list", new JSONArray().put(new JSONObject().put("title", "b").put("time", "30")))
				.put("index-list", "[{\"title\":\"i\",\"time\":\"12\"}]")
				.put("play-cur-time", "50").put("progress-time", "40")
				.put("default-mrl", "1").put("down-url", "http://h/down").put("rate-off", "1");

		ZonePlayerData data = parseJson(json);

		assertEquals(2, data.arrayListMrl.size());
		assertEquals("http://h/high.mp4", data.arrayListMrl.get(1).url);
		// Subtitle ids follow list position, so the second entry gets 1.
		assertEquals(1, data.arrayListSubtitles.get(1).subtitlesID);
		assertEquals("EUC-KR", data.arrayListSubtitles.get(0).subtitlesCharSet);
		assertEquals("30", data.arrayListBookmark.get(0).startTime);
		assertEquals("12", data.arrayListIndex.get(0).startTime);
		// play-cur-time 50 is above progress-time 40, so the resume point is cut to 40.
		assertEquals("40", data.playCurTime);
		assertEquals(1, data.defaultMrl);
		// jsonColumn keeps only default-mrl, now a number, and down-url, in that order, and the
		// other keys do not appear in it.
		assertEquals(new JSONObject().put("default-mrl", 1).put("down-url", "http://h/down").toString(), data.jsonColumn);
		assertEquals(SetBoolean.TRUE, data.offRatePlay);
	}

	@Test
	public void jsonSingleMrlAndRefusals() throws Exception {
		ZonePlayerData single = parseJson(new JSONObject().put("site-id", "demo").put("user-id", "u1")
				.put("mrl", "http://h/a.mp4").put("play-title", "1강").put("play-cur-time", "20"));
		// A lone mrl string is accepted in place of the mrls array, and play-title becomes the
		// title.
		assertEquals("http://h/a.mp4", single.getMrlData().url);
		assertEquals("1강", single._getPlayTitle());
		assertEquals("20", single.playCurTime);

		assertNull(parseJson(new JSONObject().put("site-id", "demo").put("user-id", "u1")));
		// code "0" refuses the link even though an mrl is present, and the server's message is
		// passed on with code 1.
		assertNull(parseJson(new JSONObject().put("code", "0").put("message", "수강 기간이 아닙니다").put("mrl", "http://h/a.mp4")));
		assertEquals("1 수강 기간이 아닙니다", messages.get(messages.size() - 1));
	}

	@Test
	public void queryStringPlayData() throws Exception {
		// Subtitle entries are separated by newlines and their fields by tabs as KEY=value, and
		// the middle entry has no URL.
		String subtitles = URLEncoder.encode("TITLE=한국어\tURL=http://h/ko.smi\tCHARSET=EUC-KR\nTITLE=빈 주소\nTITLE=English\tURL=http://h/en.vtt", "UTF-8");
		ZonePlayerData data = parse("zoneplayer://player?site-id=demo&user-id=u1&vod-url=" + URLEncoder.encode("http://h/a b.mp4", "UTF-8")
				+ "&vod-title=T&lms-url=http://h/lms&lms-time=10&bookmark-list=3,%208&continueAlert=x&subtitles-list=" + subtitles);

		// URLEncoder wrote the space as '+', and the parsed url carries it as %20.
		assertEquals("http://h/a%20b.mp4", data.arrayListMrl.get(0).url);
		assertEquals("T", data.arrayListMrl.get(0).title);
		assertEquals("10", data.lmsTime);
		// The entry without a URL is dropped, leaving 2, and ids are given after the drop, so
		// English gets 1 rather than 2.
		assertEquals(2, data.arrayListSubtitles.size());
		assertEquals("English", data.arrayListSubtitles.get(1).subtitlesTitle);
		assertEquals(1, data.arrayListSubtitles.get(1).subtitlesID);
		assertEquals("EUC-KR", data.arrayListSubtitles.get(0).subtitlesCharSet);
		// "3,%208" decodes to "3, 8", and the second bookmark comes out as "8" without the space.
		assertEquals("8", data.arrayListBookmark.get(1).startTime);
		// A continueAlert value of "x" still gives 1.
		assertEquals(1, data.continueAlert);

		// A missing site-id, or a missing mrl and vod-url, each return null with a -1001 message.
		assertNull(parse("zoneplayer://player?user-id=u1&mrl=http://h/a.mp4"));
		assertTrue(messages.contains("-1001 No site id."));
		assertNull(parse("zoneplayer://player?site-id=demo&user-id=u1"));
		assertTrue(messages.contains("-1001 No mrl or vod url."));
	}

	@Test
	public void openPlayerQuery() throws Exception {
		ZonePlayerData data = parse("zoneplayer://open-player?site-id=a&site-id=b&user-id=u1&mrl="
				+ URLEncoder.encode("http://h/v.mp4?q=1", "UTF-8") + "&play-title=" + URLEncoder.encode("한 강", "UTF-8") + "&file-id=x");

		// With site-id given twice, the later value wins.
		assertEquals("b", data.siteID);
		assertEquals("http://h/v.mp4?q=1", data.getMrlData().url);
		assertEquals("한 강", data._getPlayTitle());
		// A non-numeric file-id falls back to -1.
		assertEquals(-1, data.fileID);
		assertTrue(data.isShowPlayCurTimeMsg);

		assertNull(parse("zoneplayer://open-player?site-id=a&user-id=u1"));
		// Here the refusal is reported through onParseFail with -1009, not through a message.
		assertEquals("fail -1009", messages.get(messages.size() - 1));
	}
}
