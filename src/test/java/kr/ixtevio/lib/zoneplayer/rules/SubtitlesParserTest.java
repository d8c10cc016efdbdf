package kr.ixtevio.lib.zoneplayer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.subtitles.MultiSmiTrack;
import kr.ixtevio.lib.zoneplayer.subtitles.SmiData;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.MediaTimeProvider;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.MediaTimeTrack;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesParsingException;
import kr.ixtevio.lib.zoneplayer.subtitles2.sami.SamiParser;
import kr.ixtevio.lib.zoneplayer.subtitles2.vtt.VttParser;

/**
 * SAMI and WebVTT files through MediaTimeTrack, as the player loads them: the cue due at each play position,
 * and the language choice switching files. SMI files through the older MultiSmiTrack too.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesParserTest {
	private final MediaTimeTrack track = new MediaTimeTrack();
	private SubtitlesCue shown;
	private int preparedCode = -2;
	private ArrayList<String> languages;

	private SubtitlesData file(String name, String title, String charset) throws Exception {
		SubtitlesData data = new SubtitlesData();
		data.subtitlesPath = new File(getClass().getResource("/rules/" + name).toURI()).getPath();
		data.subtitlesTitle = title;
		data.subtitlesCharSet = charset;
		return data;
	}

	/** As the player activity's provider: the track loads the files when attached. */
	private void load(SubtitlesData... files) {
		final Context context = RuntimeEnvironment.getApplication();
		track.setTimeProvider(new MediaTimeProvider() {
			@Override
			public void scheduleUpdate(OnMediaTimeListener listener, ArrayList<SubtitlesData> list) {
				listener.initialize(context, list);
			}

			@Override
			public void onPrepared(int code, ArrayList<String> langList) {
				preparedCode = code;
				languages = langList;
			}

			@Override
			public void onData(SubtitlesCue cue) {
				shown = cue;
			}

			@Override
			public void cancelNotifications(OnMediaTimeListener listener) {
				listener.onStop();
			}
		}, new ArrayList<>(Arrays.asList(files)));
	}

	/** The cue the track hands over for a play position of the chosen file (null: the shown cue stays). */
	private SubtitlesCue at(int subtitlesIndex, long positionMs) {
		shown = null;
		track.onTimedEvent(subtitlesIndex, positionMs);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return shown;
	}

	private static void assertCue(long start, long end, String text, SubtitlesCue cue) {
		assertEquals(text, cue.getText());
		assertEquals(start, cue.getStartTime().getFull_time());
		assertEquals(end, cue.getEndTime().getFull_time());
	}

	/**
	 * An EUC-KR SAMI file with a Korean and an English class: the track shows the first declared language, each
	 * SYNC lasting until the next one; the lookup runs 500 ms ahead of the position (the message delay).
	 */
	@Test
	public void samiCuesFollowTheirSyncTimesInTheFirstLanguage() throws Exception {
		load(file("rules.smi", null, "EUC-KR"));
		assertEquals(0, preparedCode);
		assertEquals(Arrays.asList("한국어"), languages);

		assertCue(1000, 3500, "안녕하세요", at(0, 500));
		assertNull(at(0, 2000));
		assertCue(3500, 5000, "&nbsp;", at(0, 3000));
		assertCue(5000, 8000, "두 번째<br>줄", at(0, 4600));
		assertCue(8000, Long.MAX_VALUE, "&nbsp;", at(0, 9000));
	}

	/** A SAMI and a WebVTT file as two languages: switching shows the other file's cue, whose own timings follow. */
	@Test
	public void vttCuesAndLanguageSwitch() throws Exception {
		load(file("rules.smi", "한국어", "EUC-KR"), file("rules.vtt", "English", null));
		assertEquals(Arrays.asList("한국어", "English"), languages);
		assertEquals("안녕하세요", at(0, 500).getText());

		shown = null;
		track.refreshSubtitles(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertCue(1000, 3000, "Hello<br>world", shown);

		assertCue(4000, 5500, "Second", at(1, 3600));
		assertCue(7000, 9000, "Fourth", at(1, 7500));
		assertCue(9000, 60000, "마지막", at(1, 9000));
	}

	/** The next lecture attaches while a lookup of the last one is pending: its cues still show. */
	@Test
	public void reattachingWhileALookupIsPendingKeepsShowingCues() throws Exception {
		load(file("rules.smi", null, "EUC-KR"));
		track.onTimedEvent(0, 500);
		load(file("rules.smi", null, "EUC-KR"));
		assertEquals("안녕하세요", at(0, 500).getText());
	}

	/** As the player activity's provider for the older SMI track; the cue it hands over is kept in smiShown. */
	private final kr.ixtevio.lib.zoneplayer.subtitles.MediaTimeProvider olderProvider = new kr.ixtevio.lib.zoneplayer.subtitles.MediaTimeProvider() {
		@Override
		public void scheduleUpdate(OnMediaTimeListener listener, String path, String encode, String ENCODE) {
			listener.initialize(path, ENCODE);
		}

		@Override
		public void scheduleUpdate(OnMediaTimeListener listener, ArrayList<SubtitlesData> list) {
			listener.initialize(list);
		}

		@Override
		public void onPrepared(int code) { }

		@Override
		public void onPrepared(int code, ArrayList<SubtitlesData> parsedData) { }

		@Override
		public void onData(SmiData smiData) {
			smiShown = smiData;
		}

		@Override
		public long getCurrentTimeUs(boolean precise, boolean monotonic) {
			return 0;
		}

		@Override
		public void notifyAt(long timeUs, OnMediaTimeListener listener) { }

		@Override
		public void cancelNotifications(OnMediaTimeListener listener) { }
	};
	private SmiData smiShown;

	/** The older SMI track loads one file by the media's path: a tick without a track index shows its cue, also at a cue's start. */
	@Test
	public void olderTrackShowsTheCuesOfOneFile() throws Exception {
		MultiSmiTrack smi = new MultiSmiTrack();
		smi.setTimeProvider(olderProvider, "file://" + file("rules.smi", null, null).subtitlesPath, null, "EUC-KR");
		smi.onTimedEvent(3200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3500, smiShown.getTime());
		smi.onTimedEvent(7500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(8000, smiShown.getTime());
	}

	/** The older SMI track switched to a language whose file can't be read shows no cue, then or later. */
	@Test
	public void olderTrackSwitchedToAnUnreadableLanguageShowsNothing() throws Exception {
		SubtitlesData missing = file("rules.smi", "English", "EUC-KR");
		missing.subtitlesPath += ".missing.smi";
		MultiSmiTrack smi = new MultiSmiTrack();
		smi.setTimeProvider(olderProvider, new ArrayList<>(Arrays.asList(file("rules.smi", null, "EUC-KR"), missing)));
		smi.onTimedEvent(0, 4600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(5000, smiShown.getTime());

		smiShown = null;
		smi.refreshSubtitles(1);
		shadowOf(Looper.getMainLooper()).idle();
		smi.onTimedEvent(1, 9000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(smiShown);
	}

	private static ByteArrayInputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void malformedFilesRaiseSubtitlesParsingException() {
		assertThrows(SubtitlesParsingException.class,
				() -> new SamiParser("UTF-8").parse(text("<HTML><BODY><P>x</BODY></HTML>")));
		assertThrows(SubtitlesParsingException.class,
				() -> new SamiParser("UTF-8").parse(text("<SAMI><BODY><SYNC Start=1o00><P>x</BODY></SAMI>")));
		assertThrows(SubtitlesParsingException.class,
				() -> new VttParser("UTF-8").parse(text("1\n00:00:01.000 --> 00:00:02.000\nx\n")));
		assertThrows(SubtitlesParsingException.class,
				() -> new VttParser("UTF-8").parse(text("WEBVTT\n\n00:00:01,000 --> 00:00:02,000\nx\n")));
		assertThrows(SubtitlesParsingException.class,
				() -> new VttParser("UTF-8").parse(text("WEBVTT\n\nno timing line\n")));
	}
}
