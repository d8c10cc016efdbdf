/*
 * Drives the player library end to end under Robolectric. setUp copies the player resources into a
 * temporary site folder that a SiteServer on a free local port serves. Each test then opens a link
 * through CustomPlayer and checks playback, dialogs, notifications and the server's logged
 * requests. openController builds the trampoline, takes the activity it started, sets it up,
 * records its controller for tearDown and creates its surfaces. waitFor and run advance the main
 * looper and the wall clock together in 50 ms steps, so main-thread callbacks and work on other
 * threads both progress.
 */
package kr.ixtevio.lib.zoneplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;
import kr.ixtevio.lib.zoneplayer.gui.video.ZonePlayer2Activity;
import kr.ixtevio.lib.zoneplayer.service.DogMediaService;
import kr.ixtevio.lib.zoneplayer.service.player.ExoPlayer3;
import kr.ixtevio.lib.zoneplayer.service.player.MediaPlayer2;
import kr.ixtevio.lib.zoneplayer.service.receiver.PlayerReceiver;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import stubs.SiteServer;

/**
 * The player's jobs, each driven as the app drives it: a link to CustomPlayer, which opens
 * ZonePlayer2Activity, against the site's server stand-in. The host's part is done here: Android
 * creates the player's surface once it is shown, and under Robolectric android.media.MediaPlayer
 * plays only sources the host has described. Time advances on the main looper's clock together
 * with the wall clock, which the player's report timers run on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
	/**
	 * Gives each test a fresh folder for the site's files, deleted after the test, so one test's
	 * edited play.json never leaks into the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by every helper; Robolectric supplies a new application for each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private File site;
	/**
	 * Chosen in setUp before any resource is copied, because resource() writes it into JSON files
	 * and url() into every address.
	 */
	private int port;
	private SiteServer server;
	/**
	 * Every opened player controller, in opening order, so tearDown can finish each one. Tests
	 * that close a player themselves remove it first, so its lifecycle steps are not repeated.
	 */
	private final List<ActivityController<ZonePlayer2Activity>> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		site = tmp.newFolder("site");
		new File(site, "player").mkdir();
		// lecture2.json is copied through resource(), so its PORT placeholder already holds this
		// test's port.
		for (String name : new String[] {"lecture.mp4", "ko.smi", "en.vtt", "lecture2.json"}) {
			Files.write(new File(site, "player/" + name).toPath(), resource(name));
		}
		// The default description; tests that need other values overwrite it with writePlayJson
		// before they open a link.
		writePlayJson(play());
		// Created last, once every file it serves is in place.
		server = new SiteServer(site, port);
	}

	@After
	public void tearDown() {
		for (ActivityController<ZonePlayer2Activity> player : players) {
			// The state is read once, before any step runs, so each check still reflects where the
			// activity was. A resumed player gets pause, stop and destroy; a stopped one gets only
			// destroy.
			Lifecycle.State state = player.get().getLifecycle().getCurrentState();
			if (state.isAtLeast(Lifecycle.State.RESUMED)) player.pause();
			if (state.isAtLeast(Lifecycle.State.STARTED)) player.stop();
			if (state.isAtLeast(Lifecycle.State.CREATED)) player.destroy();
		}
		// Stopped only after every player is destroyed, so a player's closing steps run while the
		// server is still up.
		server.stop();
	}

	/** Job 13: an info-url link plays the lecture its JSON names through ExoPlayer3, with its title. */
	@Test
	public void job13_infoUrlLinkStreamsThroughExoPlayer3() throws Exception {
		// The data value in the link must travel with the info-url request, as the assertion on
		// the first play.json request checks.
		ZonePlayer2Activity player = open("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");

		waitFor("playing", 5000, () -> player.getPlayer().isPlaying());
		assertTrue(player.getPlayer() instanceof ExoPlayer3);
		assertEquals("1강 변수", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
		// requested() keeps arrival order, so index 0 is the player's first fetch of the
		// description.
		assertTrue(requested("/player/play.json?").get(0).contains("data=L1"));
		assertFalse(requested("/player/lecture.mp4").isEmpty());
	}

	/** Job 13: a host_player link with only query parameters and a host_open_player link play too. */
	@Test
	public void job13_queryAndOpenPlayerLinksPlay() throws Exception {
		// Encoded so the address's own colon, slashes and query do not split the outer link's
		// query.
		String mrl = URLEncoder.encode(url("player/lecture.mp4"), "UTF-8");
		ZonePlayer2Activity byQuery = open("zoneplayer://player?site-id=demo&user-id=student01&mrl=" + mrl + "&play-title=Q");
		waitFor("query link playing", 5000, () -> byQuery.getPlayer().isPlaying());
		// Removed from players before destroying, so tearDown does not run the lifecycle again;
		// the next line then checks that destroy unregistered the PlayerReceiver.
		players.remove(0).pause().stop().destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof PlayerReceiver));

		ZonePlayer2Activity open = open("zoneplayer://open-player?site-id=demo&user-id=student01&mrl=" + mrl + "&play-title=O");
		waitFor("open-player link playing", 5000, () -> open.getPlayer().isPlaying());
		assertEquals("O", ((TextView) open.findViewById(R.id.player_title)).getText().toString());
	}

	/**
	 * Job 13 and 18: the lecture list's host_download_play link plays the downloaded file with no
	 * network, and the report on close is queued in the LMS store.
	 */
	@Test
	public void job13_downloadPlayLinkPlaysOfflineAndQueuesLms() throws Exception {
		File file = new File(app.getFilesDir(), "L1.mp4");
		Files.write(file.toPath(), resource("lecture.mp4"));
		JSONObject json = play();
		json.getJSONArray("mrls").getJSONObject(0).put("url", "file://" + file.getAbsolutePath());
		json.remove("subtitles-list");
		json.put("file-id", "7");
		// A null active network makes the device look offline for the player's connectivity
		// checks.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// The whole description is URL-encoded and becomes the download-play link's query.
		ActivityController<ZonePlayer2Activity> controller = openController(
				"zoneplayer://download-play?" + URLEncoder.encode(json.toString(), "UTF-8"));
		ZonePlayer2Activity player = controller.get();
		// Waiting past 1000 ms ensures the closing report carries a play position above zero.
		waitFor("offline playing", 5000, () -> player.getPlayer().isPlaying() && player.getPlayer().currentTime() > 1000);
		player.finishActivity();
		waitFor("queued report", 3000, () -> !queuedLms().isEmpty());

		LMSDTO queued = queuedLms().get(0);
		assertEquals("END", queued.getPlayMode());
		assertEquals("L1", queued.getLectureId());
		assertTrue(queued.getCurrentTime() > 0);
		// No request for the LMS path means the END report went only to the local store.
		assertTrue(requested("/player/lms").isEmpty());
	}

	/** Job 13: with decoder mode 0 the lecture plays through MediaPlayer2 (android.media.MediaPlayer); a decode error restarts it. */
	@Test
	public void job13_decoderMode0PlaysThroughMediaPlayer2() throws Exception {
		ConfigurationManager.setDecoderMode(app, 0);
		// MediaPlayer2 plays only sources described to Robolectric. The 60000 ms length is checked
		// below, and the scheduled error at 3000 ms triggers the restart.
		describeMedia(url("player/lecture.mp4"), 60000).scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);

		ZonePlayer2Activity player = open("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");

		waitFor("playing", 5000, () -> player.getPlayer().isPlaying());
		assertTrue(player.getPlayer() instanceof MediaPlayer2);
		assertEquals(60000, player.getPlayer().duration());
		// A restart fetches the description again, so a second play.json request shows it
		// happened.
		waitFor("restart after the decode error", 8000, () -> requested("/player/play.json?").size() == 2);
	}

	/** Job 13: on an emulator's build values CustomPlayer refuses with its toast and opens nothing. */
	@Test
	public void job13_emulatorIsRefused() {
		// Build values that CustomPlayer's check treats as an emulator.
		ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:15/AE3A.240806.005/12228598:user/release-keys");
		ShadowBuild.setHardware("ranchu");

		CustomPlayer trampoline = Robolectric.buildActivity(CustomPlayer.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1"))).setup().get();

		assertTrue(trampoline.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.toast_detect_virtual), ShadowToast.getTextOfLatestToast());
	}

	/** Job 16: SMI and VTT files are downloaded, cues show at their times, the language choice switches files. */
	@Test
	public void job16_subtitlesShowAtCueTimesAndLanguageSwitches() throws Exception {
		ConfigurationManager.setUseSubtitles(app, true);
		ZonePlayer2Activity player = open("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");
		TextView caption = player.findViewById(R.id.subtitles_view);

		// The first cue's arrival before 4000 ms proves cues appear at their own times, not all at
		// once.
		waitFor("first SMI cue", 5000, () -> caption.getText().toString().equals("변수는 값을 담습니다"));
		assertEquals(View.VISIBLE, caption.getVisibility());
		assertTrue(player.getPlayer().currentTime() < 4000);
		assertFalse(requested("/player/ko.smi").isEmpty());
		assertFalse(requested("/player/en.vtt").isEmpty());

		// The language list comes from the subtitle module's own view, not from the activity
		// layout.
		ListView languages = player.getSubtitleMod().getSubtitlesView().findViewById(R.id.list_subtitles_lang);
		assertEquals(2, languages.getAdapter().getCount());
		// Clicking the row built for position 1 selects the second language, the VTT file.
		languages.getAdapter().getView(1, null, languages).performClick();
		waitFor("VTT cue after the switch", 2000, () -> caption.getText().toString().equals("A variable holds a value"));

		waitFor("second VTT cue", 8000, () -> caption.getText().toString().equals("Integers and strings"));
		assertTrue(player.getPlayer().currentTime() >= 5000);
	}

	/**
	 * Job 18: after the resume prompt, LMS START and then PLAY with the play position, the auth
	 * heartbeat, each alert checkpoint once, END on close; the LMS parameters follow the lms-url's query.
	 */
	@Test
	public void job18_lmsStartPlayAndEndOnClose() throws Exception {
		JSONObject json = play();
		// A saved play position of 20 s makes the player ask whether to resume there. Accepting it
		// puts the first checkpoint at 22 s only 2 s away.
		json.put("play-cur-time", "20");
		json.put("auth-url", url("player/auth"));
		json.put("auth-time", "60");
		// Two checkpoints, 22 s and 40 s; each must show its message exactly once.
		json.put("alert-play", "22,40");
		json.put("alert-play-msg", "확인하세요");
		writePlayJson(json);
		ZonePlayer2Activity player = open("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");

		waitFor("resume dialog", 5000, () -> alert() != null);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's dismissal and the seek settle before the next wait.
		run(200);
		waitFor("auth heartbeat", 5000, () -> !requested("/player/auth?mode=START").isEmpty());
		waitFor("alert checkpoint", 9000, () -> alert() != null);
		assertEquals("확인하세요", shadowOf(alert()).getMessage().toString());
		// A checkpoint dialog pauses the lecture until it is confirmed.
		assertFalse(player.getPlayer().isPlaying());
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor("LMS START", 12000, () -> !requested("/player/lms?from=app&").isEmpty());
		String start = requested("/player/lms?from=app&").get(0);
		assertTrue(start, start.contains("&mode=START&"));
		assertTrue(start, start.contains("site-id=demo&user-id=student01&"));
		assertTrue(start, start.contains("&lms-key=k1&"));
		assertTrue(start, start.contains("&duration-time=60&"));
		assertTrue(start, start.contains("&bookmark-list=3&"));
		assertTrue(start, start.contains("&course-id=C100&lecture-id=L1&is-playing=true&"));
		// START is reported after the first checkpoint, so its position is at least 22.
		assertTrue(start, seconds(start, "play-cur-time") >= 22);

		waitFor("LMS PLAY", 12000, () -> requested("/player/lms?").size() >= 2);
		String play = requested("/player/lms?").get(1);
		assertTrue(play, play.contains("&mode=PLAY&"));
		// seconds() parses the query value, so PLAY's position must have moved past START's.
		assertTrue(play, seconds(play, "play-cur-time") > seconds(start, "play-cur-time"));

		waitFor("second alert checkpoint", 15000, () -> alert() != null);
		// Extra time in which a duplicate checkpoint dialog would appear before the count is
		// taken.
		run(1500);
		// Counts every shown alert with the checkpoint message over the whole test; 2 means each
		// checkpoint fired once.
		assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "확인하세요".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(200);

		player.findViewById(R.id.player_finish).performClick();
		waitFor("finish dialog", 2000, () -> alert() != null);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("LMS END", 3000, () -> requested("/player/lms?").stream().anyMatch(r -> r.contains("&mode=END&")));
	}

	/**
	 * Job 18: a plain alert time after a repeat one (R30 on a 60 s lecture: 30 s and 60 s) is added to them;
	 * a link with an LMS address but no lms-time still reports the end.
	 */
	@Test
	public void job18_alertAfterRepeatAndEndReportWithoutLmsTime() throws Exception {
		JSONObject json = play();
		// Per the test's contract, R30 on a 60 s lecture gives checkpoints at 30 s and 60 s, and
		// the plain times 10 and 20 are added to them.
		json.put("alert-play", "R30,10,20");
		// With no lms-url in the description, this first player sends no LMS reports.
		json.remove("lms-url");
		writePlayJson(json);
		ZonePlayer2Activity player = open("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");
		waitFor("alert checkpoint", 15000, () -> alert() != null);
		// The first alert arrives before 20 s, so the plain times count alongside the repeat ones.
		assertTrue(player.getPlayer().currentTime() < 20000);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		players.remove(0).pause().stop().destroy();

		// This link carries an lms-url but no lms-time, yet finishing must still send END.
		ZonePlayer2Activity byQuery = open("zoneplayer://player?site-id=demo&user-id=student01&play-title=Q&mrl="
				+ URLEncoder.encode(url("player/lecture.mp4"), "UTF-8") + "&lms-url=" + URLEncoder.encode(url("player/lms?from=app"), "UTF-8"));
		waitFor("playing", 5000, () -> byQuery.getPlayer().isPlaying());
		byQuery.finishActivity();
		waitFor("LMS END", 3000, () -> requested("/player/lms?").stream().anyMatch(r -> r.contains("&mode=END&")));
	}

	/** Job 18: a drm-url that the licence server refuses stops playback with the DRM error. */
	@Test
	public void job18_refusedDrmStopsPlayback() throws Exception {
		JSONObject json = play();
		json.put("drm-url", url("drm/check"));
		json.put("drm-time", "10");
		writePlayJson(json);
		ZonePlayer2Activity player = open("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");
		waitFor("playing", 5000, () -> player.getPlayer().isPlaying());

		// The wait's label contains "error", so waitFor accepts a dialog during it.
		waitFor("DRM error", 13000, () -> alert() != null);
		// The dialog's text is the failure message, so a wrong dialog is visible in the report.
		assertFalse(String.valueOf(shadowOf(alert()).getMessage()), requested("/drm/check?").isEmpty());
		assertEquals("DRM 인증이 거부되었습니다.", shadowOf(alert()).getMessage().toString());
		run(500);
		assertFalse(player.getPlayer().isPlaying());

		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		// Confirming the DRM error closes the player.
		assertTrue(player.isFinishing());
	}

	/** Job 18: an LMS answer with the failure code stops playback with the DRM error. */
	@Test
	public void job18_lmsRefusalStopsPlayback() throws Exception {
		// The LMS answer the player will read: a failure code with the message it must show.
		Files.write(new File(site, "player/refused").toPath(),
				"{\"code\":\"-1\",\"message\":\"다른 기기에서 수강 중입니다\"}".getBytes(StandardCharsets.UTF_8));
		JSONObject json = play();
		json.put("lms-url", url("player/refused"));
		writePlayJson(json);
		ZonePlayer2Activity player = open("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");
		waitFor("playing", 5000, () -> player.getPlayer().isPlaying());

		waitFor("DRM error", 13000, () -> alert() != null);
		assertEquals("다른 기기에서 수강 중입니다", shadowOf(alert()).getMessage().toString());
		run(500);
		assertFalse(player.getPlayer().isPlaying());
	}

	/**
	 * Job 21: the player runs DogMediaService in the foreground; the audio-only mode shows the media
	 * notification, whose button pauses, and a headset's media button (DogMediaButtonReceiver) plays again.
	 */
	@Test
	public void job21_audioOnlyNotificationPausesAndPlays() throws Exception {
		ActivityController<ZonePlayer2Activity> controller = openController("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");
		ZonePlayer2Activity player = controller.get();
		// Robolectric records a started service without running it, so the service intent is built
		// and started here by hand.
		DogMediaService service = Robolectric.buildService(DogMediaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		assertEquals(app.getString(R.string.foreground_service_app_contents),
				shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
		waitFor("playing", 5000, () -> player.getPlayer().isPlaying());

		player.findViewById(R.id.player_more).performClick();
		// The more button opens a popup; its sound-player entry switches to audio-only mode.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_sound_player).performClick();
		// Audio-only mode sends the user to the home screen.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The activity leaves the screen, yet playback must continue in audio-only mode.
		controller.pause().stop();
		run(500);
		assertTrue(player.getPlayer().isPlaying());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The media notification is posted with id 1.
		Notification shown = shadowOf(notifications).getNotification(1);
		assertNotNull(shown);
		// Action 1 is the play/pause toggle; its title shows the action a tap performs.
		assertEquals("pause", shown.actions[1].title.toString());

		shown.actions[1].actionIntent.send();
		waitFor("paused from the notification", 2000, () -> !player.getPlayer().isPlaying());
		Notification paused = shadowOf(notifications).getNotification(1);
		assertEquals("play", paused.actions[1].title.toString());


		// Restricting the broadcast to the app's package lets only the app's own receivers handle
		// the headset button.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		waitFor("playing from the headset button", 2000, () -> player.getPlayer().isPlaying());
	}

	/** Job 22: at the end of a lecture the dialog offers replay and next; next plays the next-data lecture. */
	@Test
	public void job22_endDialogReplaysAndPlaysNext() throws Exception {
		ZonePlayer2Activity player = open("zoneplayer://player?info-url=" + url("player/play.json") + "&data=L1");
		waitFor("playing", 5000, () -> player.getPlayer().isPlaying());

		// Moves only the looper clock, by 61 s, just past the 60 s lecture, so the end is reached
		// without 61 s of waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor("end dialog", 3000, () -> alert() != null);
		assertEquals(app.getString(R.string.dialog_message_end_reached), shadowOf(alert()).getMessage().toString());
		assertEquals(app.getString(R.string.replay_first), alert().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("replaying", 3000, () -> player.getPlayer().isPlaying() && player.getPlayer().currentTime() < 5000);
		// Replay must leave the end-of-play dialog state.
		assertFalse(player.isPlayCompleteDialog());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor("end dialog again", 3000, () -> alert() != null);
		assertEquals(app.getString(R.string.play_next), alert().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		waitFor("next lecture playing", 5000, () -> "2강 자료형".equals(
				((TextView) player.findViewById(R.id.player_title)).getText().toString()) && player.getPlayer().isPlaying());
		// The second description fetch carries the next-data value from play.json.
		assertTrue(requested("/player/play.json?").get(1).contains("data=lecture2"));
		assertFalse(requested("/player/lecture.mp4?lecture=2").isEmpty());
		assertFalse(player.isPlayCompleteDialog());

		View previous = player.findViewById(R.id.player_skip_prev_source);
		assertEquals(View.VISIBLE, previous.getVisibility());
		previous.performClick();
		waitFor("previous dialog", 2000, () -> alert() != null);
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor("previous lecture playing", 5000, () -> "1강 변수".equals(
				((TextView) player.findViewById(R.id.player_title)).getText().toString()) && player.getPlayer().isPlaying());
		// Going back fetches the first description again, as the third request.
		assertTrue(requested("/player/play.json?").get(2).contains("data=play"));
	}

	// ---- the host's part and helpers ----

	private ZonePlayer2Activity open(String link) {
		return openController(link).get();
	}

	/** The link goes to CustomPlayer as a web page's link does; the player it starts is created and shown. */
	private ActivityController<ZonePlayer2Activity> openController(String link) {
		// setup() runs the trampoline's whole start. Robolectric only records the activity it
		// starts, so the intent is read back next.
		Robolectric.buildActivity(CustomPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("CustomPlayer started nothing", started);
		assertEquals(ZonePlayer2Activity.class.getName(), started.getComponent().getClassName());
		ActivityController<ZonePlayer2Activity> controller = Robolectric.buildActivity(ZonePlayer2Activity.class, started).setup();
		players.add(controller);
		// Done after setup so views are attached and visible; createSurfaces skips hidden ones.
		createSurfaces(controller.get().getWindow().getDecorView());
		return controller;
	}

	/** Android creates the surface of each shown SurfaceView; Robolectric leaves it to the host. */
	private static void createSurfaces(View v) {
		if (v instanceof SurfaceView && v.isShown()) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			// The callbacks are copied first, so a callback that adds or removes callbacks does
			// not disturb the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
		}
		if (v instanceof ViewGroup) {
			// Walks the whole view tree depth first, so nested SurfaceViews are found too.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) createSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Under Robolectric MediaPlayer plays a source once the host describes it (its length here). */
	private ShadowMediaPlayer.MediaInfo describeMedia(String url, int durationMillis) {
		java.util.HashMap<String, String> headers = new java.util.HashMap<>();
		// The header is part of the DataSource key, so it must match what the player passes with
		// the URI, or the source stays undescribed.
		headers.put("player", "zoneplayer");
		// The length in milliseconds, with zero preparation delay, so prepare completes at once.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMillis, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), headers), info);
		return info;
	}

	private void run(long millis) throws InterruptedException {
		// Rounds up to whole 50 ms steps: run(200) takes 4 steps, run(1500) takes 30.
		for (long t = 0; t < millis; t += 50) step();
	}

	private void waitFor(String what, long millis, BooleanSupplier done) throws InterruptedException {
		// done is checked before each step, so a condition already true costs no time. With millis
		// 5000 the loop fails only when t reaches 5050, after 101 steps.
		for (long t = 0; !done.getAsBoolean(); t += 50) {
			if (t > millis) fail("timed out waiting for " + what + "; requests: " + server.requests);
			step();
			// Any showing dialog fails the wait early unless the label contains "dialog", "alert"
			// or "error", which is why the labels use those words.
			if (alert() != null && !what.contains("dialog") && !what.contains("alert") && !what.contains("error")) {
				fail("dialog \"" + shadowOf(alert()).getMessage() + "\" while waiting for " + what);
			}
		}
	}

	/** 50 ms on the main looper's clock and about as much on the wall clock. */
	private static void step() throws InterruptedException {
		// Posted main-thread work and delayed messages run as the looper clock moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The real sleep gives other threads the same time, such as HTTP calls and timers on the
		// wall clock.
		Thread.sleep(50);
	}

	private static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert may already be dismissed, so only a showing one counts.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private List<String> requested(String prefix) {
		List<String> found = new ArrayList<>();
		for (SiteServer.Request r : server.requests) {
			// Matches on the start of the path and query, so "/player/lms?" excludes "/player/lms"
			// requests that have no query.
			if (r.uri.startsWith(prefix)) found.add(r.uri);
		}
		return found;
	}

	private static long seconds(String uri, String name) {
		// A dummy scheme and host turn the logged path into a URI whose query can be read; a
		// missing parameter makes parseLong throw.
		Uri parsed = Uri.parse("http://site" + uri);
		return Long.parseLong(parsed.getQueryParameter(name));
	}

	private List<LMSDTO> queuedLms() {
		List<LMSDTO> rows = new ArrayList<>();
		// Rows arrive through the callback; callers poll with waitFor until any appear.
		LMSDBHelper.with(app).<LMSDTO>select(rows::addAll);
		return rows;
	}

	private String url(String path) {
		return "http://127.0.0.1:" + port + "/" + path;
	}

	private JSONObject play() throws Exception {
		// Parsed afresh on each call, so a test's edits to the object never change the resource.
		return new JSONObject(new String(resource("play.json"), StandardCharsets.UTF_8));
	}

	private void writePlayJson(JSONObject json) throws Exception {
		Files.write(new File(site, "player/play.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A test resource of player/, with the site's port in place of PORT. */
	private byte[] resource(String name) throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/player/" + name)) {
			byte[] bytes = in.readAllBytes();
			// Media and subtitle bytes are copied unchanged; only JSON text gets the port in place
			// of PORT.
			if (!name.endsWith(".json")) return bytes;
			return new String(bytes, StandardCharsets.UTF_8).replace("PORT", String.valueOf(port)).getBytes(StandardCharsets.UTF_8);
		}
	}
}
