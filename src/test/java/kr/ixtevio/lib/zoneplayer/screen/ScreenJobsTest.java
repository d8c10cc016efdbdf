package kr.ixtevio.lib.zoneplayer.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import org.json.JSONArray;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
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

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.gui.video.ZonePlayer2Activity;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.widget.BaseSeekBar;
import stubs.SiteServer;

/**
 * The player screen's jobs (14, 15, 17, 19, 20) driven as the app drives them: a player link opens
 * ZonePlayer2Activity against the site's server, the engine is MediaPlayer2 (decoder mode 0) over
 * Robolectric's MediaPlayer (with the host's speed and picture size, stubs.ShadowHostMediaPlayer), and the
 * test taps the player's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
	/** Where the site's lectures stream from (a host of their own: addresses on this device count as downloaded files). */
	private static final String MEDIA = "http://vod.example/screen/";

	/**
	 * Each test gets a fresh root. The SiteServer serves files from it, and the downloaded-lecture
	 * test creates its media file in it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private SiteServer server;
	private String base;
	/**
	 * Both stay null until open() runs, and tearDown skips the lifecycle steps in that case.
	 */
	private ActivityController<ZonePlayer2Activity> controller;
	private ZonePlayer2Activity activity;

	@Before
	public void setUp() throws Exception {
		int port;
		// Binding port 0 lets the system choose a free port. The socket is closed at once so
		// SiteServer can bind the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;
		File dir = new File(folder.getRoot(), "screen");
		dir.mkdirs();
		for (String name : new String[]{"play.json", "ko.vtt"}) {
			try (InputStream in = getClass().getResourceAsStream("/screen/" + name)) {
				Files.writeString(new File(dir, name).toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("BASE", base));
			}
		}
		server = new SiteServer(folder.getRoot(), port);
		// Mode 0 is the engine the class comment describes. The value is stored in the
		// configuration, so moreMenuEntries can later check that it is back at 0.
		ConfigurationManager.setDecoderMode(app, 0);
		// The shadow MediaPlayer only prepares sources it has media info for. MediaInfo takes a
		// duration of 300_000 ms (five minutes, matching the 270 s = 90% trace below) and a
		// preparation delay of 0.
		for (String name : new String[]{"hd.mp4", "sd.mp4"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + name), new ShadowMediaPlayer.MediaInfo(300_000, 0));
		}
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// The state is read once, then the activity is stepped down in order. A resumed
			// activity gets pause, stop and destroy. One the test already paused and stopped gets
			// only destroy. A destroyed one gets nothing.
			Lifecycle.State state = activity.getLifecycle().getCurrentState();
			if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
			if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
			if (state.isAtLeast(Lifecycle.State.CREATED)) controller.destroy();
		}
		server.stop();
	}

	private String playLink() {
		// Uri.encode escapes the colon and slashes of the info URL, so the whole URL arrives as
		// one query value. data=1 is passed as is.
		return "zoneplayer://player?info-url=" + Uri.encode(base + "/screen/play.json") + "&data=1";
	}

	/** Opens the player for a link as the app's CustomPlayer does, creates its surface as Android would, and waits for the prepared source. */
	private DogPlayer open(String link) {
		// The explicit class makes the link reach this activity as its intent data, rather than
		// being resolved among other handlers.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, ZonePlayer2Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the activity is resumed
		// when this returns.
		controller = Robolectric.buildActivity(ZonePlayer2Activity.class, intent).setup();
		activity = controller.get();
		SurfaceView surface = activity.findViewById(R.id.surface_player);
		// Robolectric's SurfaceView does not call its holder's callbacks on its own. The test
		// calls surfaceCreated on every callback the player registered, with the fake holder.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		// Fails with "timed out" if the engine is not prepared within waitFor's step limit.
		waitFor(() -> activity.getPlayer().isPrepared());
		return activity.getPlayer();
	}

	/** Changes the site's play information before the player asks for it. */
	private void site(String from, String to) throws Exception {
		// Must be called before open(), because the player fetches play.json when it starts.
		File json = new File(folder.getRoot(), "screen/play.json");
		String text = Files.readString(json.toPath());
		// Guards against a mistyped from string, which would otherwise leave the file unchanged
		// and let the test run against the default values.
		assertTrue(text.contains(from));
		Files.writeString(json.toPath(), text.replace(from, to));
	}

	/** A view in any window on the screen: the activity, the more menu, the popups and dialogs. */
	private static View onScreen(int id) {
		// Each window root Robolectric's window manager holds is searched, from the most recently
		// added down. A popup or dialog therefore wins over the activity beneath it.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> roots = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			// isShown requires the view and all its ancestors to be visible and attached, so
			// hidden copies in lower windows are skipped. Returns null when no window shows the
			// id, which tests use to check that a popup closed.
			if (v != null && v.isShown()) return v;
		}
		return null;
	}

	/**
	 * Unlike click(), this finds the view in any window and fails with the id when it is not
	 * shown. It then lets 300 ms run so the reaction is visible.
	 */
	private static void tap(int id) {
		View v = onScreen(id);
		assertNotNull("not on screen: " + id, v);
		v.performClick();
		run(300);
	}

	/** Lets the screen and the engine run: the engine's clock and the player's 400 ms progress timer. */
	private static void run(long millis) {
		// Each step advances the main looper's fake clock by 100 ms and runs what is due, then
		// sleeps 15 ms of real time so work on other threads can catch up. run(300) makes three
		// steps. A value that is not a multiple of 100 rounds up: run(150) makes two steps.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(15);
			} catch (InterruptedException ignored) {
			}
		}
		// Runs anything posted for the current instant after the last step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) {
		// The condition is checked before each step, up to 400 steps of run(100), which is at most
		// 40 s of looper time. The final assert gives a clear failure message when it still does
		// not hold.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) run(100);
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Searches only the activity's own view tree. Views inside the more menu, popups and dialogs
	 * need tap().
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		run(300);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Returns the resource id the current drawable was created from, so icon changes can be
		// compared with R.drawable constants.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertNear(long expected, long actual) {
		// The 1500 ms tolerance absorbs playback during the run() steps around a seek. An expected
		// 70_000 accepts anything from 68_500 to 71_500.
		assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= 1500);
	}

	/**
	 * xy holds x,y pairs, so n pairs make n pointers with ids 0 to n-1. One pair gives a
	 * one-finger event; two pairs give the two-finger moves the pinch uses.
	 */
	private static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both set to the current fake uptime, so every event looks
		// freshly started at its own instant.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A one-finger swipe over the video area, in steps, as a finger moves. */
	private void swipe(float x0, float y0, float x1, float y1) {
		View area = activity.findViewById(R.id.layout_player);
		area.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
		// Five moves split the distance evenly. A swipe from 0.6 to 0.4 of the height moves 0.04
		// of the height per step. With equal start and end points the swipe acts as a tap on the
		// video area.
		for (int i = 1; i <= 5; i++) {
			area.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5));
		}
		area.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
		run(100);
	}

	/** Job 14: every control changes both what the screen shows and what the engine does. */
	@Test
	public void controlsChangeScreenAndEngine() {
		DogPlayer engine = open(playLink());
		waitFor(engine::isPlaying);
		MediaPlayer device = (MediaPlayer) engine.getDevice();
		// Display metrics give the full screen size, which the fit, zoom and swipe halves below
		// are measured against.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;

		click(R.id.player_play);
		assertFalse(engine.isPlaying());
		// The play button swaps between two morph drawables. The one shown after a pause is
		// checked, and the opposite one after resuming.
		assertEquals(R.drawable.avd_morph_pause_play, image(R.id.player_play));
		click(R.id.player_play);
		assertTrue(engine.isPlaying());
		assertEquals(R.drawable.avd_morph_play_pause, image(R.id.player_play));

		// No skip time is set in this test, so each fast-forward or rewind moves 10 s.
		long t = engine.currentTime();
		click(R.id.player_fast_forward);
		assertNear(t + 10_000, engine.currentTime());
		click(R.id.player_fast_rewind);
		assertNear(t, engine.currentTime());

		// dragging the seek bar to 90% (270 s) stops at the furthest point studied (progress-time 120 s)
		View bar = activity.findViewById(R.id.player_seek_bar);
		// x lies 90% of the way across the track between the paddings, the same mapping marks()
		// uses. With a 300 s duration that point is 270 s.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.9f;
		bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f));
		bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, bar.getHeight() / 2f));
		run(300);
		assertNear(120_000, engine.currentTime());
		assertEquals(activity.getString(R.string.toast_cannot_over_max_time), ShadowToast.getTextOfLatestToast());

		// Speed changes in steps of 0.1: up once to 1.1, down twice to 0.9. Tapping the rate text
		// resets it to 1.0. Each step is also read from the device's PlaybackParams to show the
		// engine applied it.
		click(R.id.rate_up);
		assertEquals("X 1.1", text(R.id.player_rate));
		assertEquals(1.1f, device.getPlaybackParams().getSpeed(), 0.001f);
		click(R.id.rate_down);
		click(R.id.rate_down);
		assertEquals("X 0.9", text(R.id.player_rate));
		assertEquals(0.9f, device.getPlaybackParams().getSpeed(), 0.001f);
		click(R.id.player_rate);
		assertEquals("X 1.0", text(R.id.player_rate));
		assertEquals(1.0f, device.getPlaybackParams().getSpeed(), 0.001f);

		// A-B repeat: A, a refused B too close to A, then B; playing on past B returns to A
		long a = engine.currentTime();
		// The first press sets A. The immediate second press is refused because B would lie under
		// 3 s after A. After 5 s of play B is accepted at about A + 5 s, so after 3 s more
		// playback the position has wrapped back and stays under A + 4 s. The last press clears
		// the section.
		click(R.id.player_repeat);
		assertEquals(R.drawable.ic_repeat_03, image(R.id.player_repeat));
		click(R.id.player_repeat);
		assertEquals(activity.getString(R.string.toast_too_short_repeat), ShadowToast.getTextOfLatestToast());
		run(5_000);
		click(R.id.player_repeat);
		assertEquals(R.drawable.ic_repeat_02, image(R.id.player_repeat));
		run(3_000);
		assertTrue(engine.currentTime() < a + 4_000);
		click(R.id.player_repeat);
		assertEquals(R.drawable.ic_repeat_01, image(R.id.player_repeat));

		SurfaceView surface = activity.findViewById(R.id.surface_player);
		// The first press of the ratio button selects fitting to the width, so the surface is as
		// wide as the screen.
		click(R.id.player_ratio);
		assertEquals(activity.getString(R.string.surface_fit_horizontal), text(R.id.player_info));
		assertEquals(width, surface.getLayoutParams().width);

		// pinch to zoom in, then reset
		View area = activity.findViewById(R.id.layout_player);
		// One finger goes down at the centre, then two pointers spread from 100 px apart (d = 50)
		// to 200 px apart (d = 100) around it.
		float cx = width / 2f, cy = height / 2f;
		area.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx, cy));
		for (int d = 50; d <= 100; d += 10) {
			area.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy));
		}
		area.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx, cy));
		run(100);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_zoom).getVisibility());
		// The zoom text is compared as a string. "150%", for example, compares greater than
		// "100%".
		assertTrue(text(R.id.player_zoom_text).compareTo("100%") > 0);
		assertTrue(surface.getLayoutParams().width > width);
		click(R.id.player_zoom_reset);
		assertEquals("100%", text(R.id.player_info));
		assertEquals(width, surface.getLayoutParams().width);

		click(R.id.player_lock);
		assertEquals(activity.getString(R.string.locked), text(R.id.player_info));
		// With the screen locked, a tap on the video area shows the lock button again but not the
		// controller.
		swipe(cx, cy, cx, cy);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_lock).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_controller).getVisibility());
		click(R.id.player_lock);
		assertEquals(activity.getString(R.string.unlocked), text(R.id.player_info));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_controller).getVisibility());

		// The initial requested orientation is saved, so the test can show that the lock changes
		// it and the second press restores exactly that value.
		int sensor = activity.getRequestedOrientation();
		click(R.id.player_rotation_lock);
		assertTrue(activity.getRequestedOrientation() != sensor);
		assertEquals(R.drawable.ic_screen_rotation_lock, image(R.id.player_rotation_lock));
		click(R.id.player_rotation_lock);
		assertEquals(sensor, activity.getRequestedOrientation());

		// swipes up by a fifth of the screen: brightness on the left half, volume on the right half
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		swipe(width * 0.25f, height * 0.6f, width * 0.25f, height * 0.4f);
		assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
		assertEquals("70%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_brightness)).getText().toString());
		swipe(width * 0.75f, height * 0.6f, width * 0.75f, height * 0.4f);
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("70%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_volume)).getText().toString());
	}

	/** Job 15: the resume prompt, then each entry of the more menu. */
	@Test
	public void moreMenuEntries() throws Exception {
		// A saved position of 60 s makes the player ask whether to continue. The prompt formats it
		// as "1:00".
		site("\"play-cur-time\":\"0\"", "\"play-cur-time\":\"60\"");
		DogPlayer engine = open(playLink());
		run(500);
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(activity.getString(R.string.dialog_message_continue_yes_no), "1:00"), shadowOf(resume).getMessage().toString());
		resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(500);
		assertTrue(engine.isPlaying());
		assertNear(60_000, engine.currentTime());

		// subtitles: the entry opens the language list, whose switch shows and hides the caption
		waitFor(() -> activity.getSubtitleMod().getExistSubtitles());
		click(R.id.player_more);
		tap(R.id.layout_subtitles);
		assertEquals("한국어", ((TextView) onScreen(R.id.title_lang)).getText().toString());
		TextView caption = activity.findViewById(R.id.subtitles_view);
		((Switch) onScreen(R.id.sw_subtitles_on_off)).setChecked(true);
		waitFor(() -> "안녕하세요".contentEquals(caption.getText()));
		assertEquals(View.VISIBLE, caption.getVisibility());
		((Switch) onScreen(R.id.sw_subtitles_on_off)).setChecked(false);
		run(300);
		assertEquals(View.GONE, caption.getVisibility());
		tap(R.id.iv_close);

		// quality: the other source, at the same second (after its own resume prompt)
		click(R.id.player_more);
		tap(R.id.layout_video_quality);
		AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("저화질", shadowOf(quality).getItems()[1].toString());
		// Truncated to a whole second, since the new source resumes at the second: 61_740 becomes
		// 61_000.
		long second = engine.currentTime() / 1000 * 1000;
		// Item 1 is the second source. Choosing it brings up its own resume prompt, which is
		// confirmed before the source URL and position are checked.
		shadowOf(quality).clickOnItem(1);
		run(1000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(500);
		assertEquals(MEDIA + "sd.mp4", engine.getCurrentSourceUrl());
		assertTrue(engine.isPlaying());
		assertNear(second, engine.currentTime());

		// decoder: to ExoPlayer and back to the basic player, which goes on from the same point
		long t = engine.currentTime();
		click(R.id.player_more);
		tap(R.id.layout_decoder);
		// Item 1 switches engines. The activity then holds a different engine object, so the old
		// reference no longer reflects playback.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		run(300);
		assertEquals(activity.getString(R.string.toast_decoder_changing), ShadowToast.getTextOfLatestToast());
		assertEquals("ExoPlayer", text(R.id.decoder_tv));
		assertTrue(activity.getPlayer() != engine);
		click(R.id.player_more);
		tap(R.id.layout_decoder);
		// Item 0 returns to mode 0. The engine is re-read from the activity because the switch
		// created a new one. It keeps the second source and the position from before.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		engine = activity.getPlayer();
		waitFor(engine::isPlaying);
		assertEquals(0, ConfigurationManager.getDecoderMode(app));
		assertEquals(MEDIA + "sd.mp4", engine.getCurrentSourceUrl());
		assertNear(t, engine.currentTime());

		// skip time: 20 s, then fast-forward moves 20 s
		click(R.id.player_more);
		tap(R.id.layout_skip_setting);
		AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) skip.findViewById(R.id.et_input)).setText("20");
		skip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The more menu is opened once to read the skip entry's label, and closed again by the
		// second click before the fast-forward.
		click(R.id.player_more);
		assertEquals("20" + activity.getString(R.string.seconds), ((TextView) onScreen(R.id.tv_skip_setting)).getText().toString());
		click(R.id.player_more);
		t = engine.currentTime();
		click(R.id.player_fast_forward);
		assertNear(t + 20_000, engine.currentTime());


		// help: the help screen over the player, closed by its button
		click(R.id.player_more);
		tap(R.id.layout_help);
		assertNotNull(onScreen(R.id.layout_help_scroll));
		tap(R.id.help_layout_close_btn);
		assertEquals(null, onScreen(R.id.layout_help_scroll));

		// audio only: the player goes home and keeps playing in the background with its notification
		click(R.id.player_more);
		// Choosing audio only starts the home screen. The test then pauses and stops the activity
		// as the system would, and checks that playback goes on and a notification is posted.
		tap(R.id.layout_sound_player);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		controller.pause().stop();
		run(1000);
		assertTrue(engine.isPlaying());
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
	}

	/** The seconds the seek bar marks as bookmarks, read from what it draws. */
	private List<Long> marks() {
		BaseSeekBar bar = activity.findViewById(R.id.player_seek_bar);
		// The bar is drawn into a bitmap-backed canvas. Robolectric's legacy canvas shadow records
		// each drawn rectangle with its paint.
		Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		float left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
		List<Long> seconds = new ArrayList<>();
		for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent r = drawn.getDrawnRect(i);
			// Only rectangles in this paint colour count as marks. The centre x of each is mapped
			// back through the track width and the bar's max to seconds. A mark centred halfway
			// across a bar whose max is 300_000 gives 150.
			if (r.paint.getColor() == 0xFFFFD400) seconds.add((long) Math.round(((r.left + r.right) / 2 - left) / width * bar.getMax() / 1000));
		}
		return seconds;
	}

	/** The rows of the open bookmark list. */
	private static ListView bookmarkList() {
		ListView list = (ListView) onScreen(R.id.list_bookmark);
		assertNotNull(list);
		return list;
	}

	/** A downloaded lecture as the storage box starts it (LectureFragment): its record, bookmarks included, as the link's JSON. */
	private static String downloadLink(ZoneDownloadData file, String media) throws Exception {
		// The record's ids, title and file id go into the link's JSON, and the local file becomes
		// the only media entry.
		JSONObject json = new JSONObject().put("code", "1").put("site-id", file.siteID).put("course-id", file.courseID)
				.put("lecture-id", file.lectureID).put("user-id", file.userID).put("play-title", file.lectureName)
				.put("file-id", file.fileID).put("mrls", new JSONArray().put(new JSONObject().put("url", media).put("title", "일반")));
		JSONArray bookmarks = new JSONArray();
		for (BookmarkData b : file.arrayListBookmark) bookmarks.put(new JSONObject().put("title", b.title).put("time", b.startTime));
		// "bookmark-list" is added only when the record has bookmarks, so a record without any
		// yields a link without the key.
		if (bookmarks.length() > 0) json.put("bookmark-list", bookmarks);
		// The whole JSON is URL-encoded and becomes the link's query.
		return "zoneplayer://download-play?" + URLEncoder.encode(json.toString(), "UTF-8");
	}

	/** Job 17: a bookmark marks the seek bar and the list; the list seeks and deletes; a downloaded lecture's bookmarks survive a restart. */
	@Test
	public void bookmarks() throws Exception {
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		ZoneDownloadData file = new ZoneDownloadData();
		file.siteID = "site1";
		file.userID = "user1";
		file.courseID = "c1";
		file.lectureID = "l1";
		file.lectureName = "1강";
		// An empty file is enough: the shadow player never decodes it and plays from the media
		// info registered below.
		file.filePath = folder.newFile("l1.mp4").getAbsolutePath();
		db.addFileInfo(file);
		String media = "file://" + file.filePath;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(300_000, 0));

		// The record is read back from the database by its file id, so the link carries what the
		// database stored.
		DogPlayer engine = open(downloadLink(db.getFileInfoDetail(file.fileID), media));
		waitFor(engine::isPlaying);
		run(5_000);
		// Bookmarks are compared in whole seconds, the unit marks() returns. The second mark is 10
		// s later because no skip time is set.
		long first = engine.currentTime() / 1000;
		click(R.id.player_bookmark);
		assertEquals(activity.getString(R.string.toast_message_add_bookmark), ShadowToast.getTextOfLatestToast());
		click(R.id.player_fast_forward);
		long second = engine.currentTime() / 1000;
		click(R.id.player_bookmark);
		assertEquals(List.of(first, second), marks());

		click(R.id.player_bookmark_list);
		ListView list = bookmarkList();
		assertEquals(2, list.getCount());
		assertEquals(Lib.getHourTimeFormat((int) first * 1000), ((TextView) list.getChildAt(0).findViewById(R.id.tv_bookmark_time)).getText().toString());
		// Clicking the first row seeks to the first bookmark. Deleting the second row then leaves
		// one row and one mark on the bar.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		run(300);
		assertNear(first * 1000, engine.currentTime());
		list.getChildAt(1).findViewById(R.id.iv_bookmark_del).performClick();
		run(300);
		assertEquals(1, list.getCount());
		assertEquals(List.of(first), marks());

		// a restart from the storage box reads the bookmark back from the database
		controller.pause().stop().destroy();
		run(300);
		ZoneDownloadData saved = db.getFileInfoDetail(file.fileID);
		assertEquals(1, saved.arrayListBookmark.size());
		// The reopened player gets the saved record's bookmarks through the link, and marks()
		// shows they reached the seek bar.
		open(downloadLink(saved, media));
		run(1_500);
		assertEquals(List.of(first), marks());
		click(R.id.player_bookmark_list);
		list = bookmarkList();
		assertEquals(1, list.getCount());
		list.getChildAt(0).findViewById(R.id.iv_bookmark_del).performClick();
		run(300);
		assertEquals(List.of(), marks());
		// Deleting the last bookmark in the new session empties the stored list as well.
		assertEquals(0, db.getFileInfoDetail(file.fileID).arrayListBookmark.size());
	}

	/** Job 19: the site's watermark shows over the video; a screen recorder running pauses playback with its dialog. */
	@Test
	public void watermarkAndCaptureDetection() {
		DogPlayer engine = open(playLink());
		waitFor(engine::isPlaying);
		ViewGroup marks = activity.findViewById(R.id.watermarkview);
		// Waiting on the child at index 4 means the marks have been laid out and shown before each
		// one is checked.
		waitFor(() -> marks.getChildAt(4).getVisibility() == View.VISIBLE);
		for (int i = 0; i < marks.getChildCount(); i++) {
			TextView mark = (TextView) marks.getChildAt(i);
			assertEquals(View.VISIBLE, mark.getVisibility());
			// Each mark shows the user id from the play information.
			assertEquals("user1", mark.getText().toString());
			assertEquals(0xFFFFFF00, mark.getCurrentTextColor());
		}

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Robolectric's activity manager now reports one running process, under a screen
		// recorder's package name with pid 4321. The player stops once it sees it.
		shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.hecorat.screenrecorder", 4321, null)));
		waitFor(() -> !engine.isPlaying());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialog_message_detect_capture), shadowOf(dialog).getMessage().toString());
		// While the capture dialog is open, the play button does not restart the engine.
		click(R.id.player_play);
		assertFalse(engine.isPlaying());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(300);
		// Confirming the dialog closes the player.
		assertTrue(activity.isFinishing());
	}

	/** Job 20: with the overlay permission the popup player opens over other apps, takes three sizes and returns to the full player at the same position. */
	@Test
	public void popupPlayer() {
		ShadowSettings.setCanDrawOverlays(true);
		DogPlayer engine = open(playLink());
		waitFor(engine::isPlaying);
		run(3_000);
		click(R.id.iv_pip);
		// Opening the popup sends the user home. The activity is then paused and stopped as the
		// system would, while the engine keeps playing in the popup.
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		controller.pause().stop();
		run(1_000);
		assertTrue(engine.isPlaying());
		View popup = onScreen(R.id.player_size).getRootView();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
		// The popup is its own window of overlay type, which needs the overlay permission granted
		// above.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
		int screen = activity.getResources().getDisplayMetrics().widthPixels;
		// The size button cycles half, three quarters and full width, then back to half. A 480 px
		// wide screen gives 240, 360, 480 and 240.
		assertEquals(screen / 2, params.width);
		tap(R.id.player_size);
		assertEquals(screen - screen / 4, ((WindowManager.LayoutParams) popup.getLayoutParams()).width);
		tap(R.id.player_size);
		assertEquals(screen, ((WindowManager.LayoutParams) popup.getLayoutParams()).width);
		tap(R.id.player_size);
		assertEquals(screen / 2, ((WindowManager.LayoutParams) popup.getLayoutParams()).width);

		long t = engine.currentTime();
		// The back button starts the activity again and removes the popup window.
		tap(R.id.player_back);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(ZonePlayer2Activity.class.getName(), back.getComponent().getClassName());
		assertEquals(null, onScreen(R.id.player_size));
		// The activity receives the new intent and goes through restart, start and resume as the
		// system would. It then finds the same engine still playing at the popup's position.
		controller.newIntent(back).restart().start().resume();
		run(500);
		assertTrue(engine == activity.getPlayer() && engine.isPlaying());
		assertNear(t, engine.currentTime());
	}

	/** Job 20: a lecture that ends in the normal-size popup brings the full player back (popup finish type 1). */
	@Test
	public void popupPlayerEndReturnsToFullPlayer() throws Exception {
		// A progress time of 300 s marks the whole lecture as studied, so the seek to 297 s is not
		// capped.
		site("\"progress-time\":\"120\"", "\"progress-time\":\"300\"");
		ShadowSettings.setCanDrawOverlays(true);
		DogPlayer engine = open(playLink());
		waitFor(engine::isPlaying);
		click(R.id.iv_pip);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		controller.pause().stop();
		run(500);
		assertNotNull(onScreen(R.id.player_size));
		// 297 s of the 300 s leaves 3 s to play, and the 5 s run reaches the end.
		engine.seekTo(297_000);
		run(5_000);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(ZonePlayer2Activity.class.getName(), back.getComponent().getClassName());
		// The returning intent carries the popup flag, so the full player knows where it came
		// from.
		assertTrue(back.getBooleanExtra("INTENT_FROM_POPUP_PLAYER", false));
		assertEquals(null, onScreen(R.id.player_size));
	}

	/** The seek bar's A-B codes: A, then B at least 3 s after A, then cleared; a B before A or too close is refused. */
	@Test
	public void repeatSectionCodes() {
		BaseSeekBar bar = new BaseSeekBar(app);
		// The same bar receives every call, so each result depends on the earlier ones. 10_000
		// sets A. A B at 0 s or 2.999 s after A is refused with different codes. 13_000, exactly 3
		// s after A, is accepted. The next call clears the section whatever its value, and the one
		// after starts a new A.
		assertEquals(1002, bar.setRepeatSection(10_000));
		assertEquals(-2, bar.setRepeatSection(10_000));
		assertEquals(-1, bar.setRepeatSection(12_999));
		assertEquals(1003, bar.setRepeatSection(13_000));
		assertEquals(1001, bar.setRepeatSection(5_000));
		assertEquals(1002, bar.setRepeatSection(5_000));
	}

	/** The furthest point studied starts at progress-time, grows with playback, shows on the seek bar and caps every seek. */
	@Test
	public void seekingStopsAtTheFurthestPointStudied() {
		DogPlayer engine = open(playLink());
		waitFor(engine::isPlaying);
		BaseSeekBar bar = activity.findViewById(R.id.player_seek_bar);
		// The secondary progress starts at the site's progress time of 120 s.
		assertNear(120_000, bar.getSecondaryProgress());
		// Playing from 115 s past the old limit pushes the furthest point beyond 124 s.
		engine.seekTo(115_000);
		waitFor(() -> bar.getSecondaryProgress() > 124_000);

		long reached = engine.getStudyMod().getMaxTime();
		// The pause freezes the position, so the exact equality checks below cannot drift with
		// playback.
		click(R.id.player_play);
		click(R.id.player_fast_forward);
		// A 10 s forward skip from the furthest point would pass it, so the position stays exactly
		// there and the cap toast is shown.
		assertEquals(reached, engine.currentTime());
		assertEquals(activity.getString(R.string.toast_cannot_over_max_time), ShadowToast.getTextOfLatestToast());
		click(R.id.player_fast_rewind);
		assertEquals(reached - 10_000, engine.currentTime());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// A horizontal swipe across 80% of the screen asks for a large forward seek. It is also
		// capped at the furthest point.
		swipe(width * 0.1f, height / 2f, width * 0.9f, height / 2f);
		assertEquals(reached, engine.currentTime());
	}

	/** At most 20 bookmarks, one per second of the lecture. */
	@Test
	public void bookmarkLimitAndDuplicates() {
		// A 5 s skip keeps all 21 attempted positions, up to 1.5 + 20 * 5 = 101.5 s, below the 120
		// s limit, so each skip lands on a new second.
		ConfigurationManager.setFastSeekTime(app, 5);
		DogPlayer engine = open(playLink());
		waitFor(engine::isPlaying);
		run(1_500);
		// Playback is paused so the two presses fall in the same second, and the second press is
		// refused as a duplicate.
		click(R.id.player_play);
		click(R.id.player_bookmark);
		click(R.id.player_bookmark);
		assertEquals(activity.getString(R.string.toast_message_already_bookmark), ShadowToast.getTextOfLatestToast());
		// Nineteen more skip-and-press rounds bring the count to 20, each accepted.
		for (int i = 1; i < 20; i++) {
			click(R.id.player_fast_forward);
			click(R.id.player_bookmark);
			assertEquals(activity.getString(R.string.toast_message_add_bookmark), ShadowToast.getTextOfLatestToast());
		}
		// The 21st distinct second is refused with the limit of 20 in the message. Both the seek
		// bar and the player's bookmark data still hold 20.
		click(R.id.player_fast_forward);
		click(R.id.player_bookmark);
		assertEquals(String.format(activity.getString(R.string.toast_message_over_bookmark_max), 20), ShadowToast.getTextOfLatestToast());
		assertEquals(20, marks().size());
		assertEquals(20, activity.getZonePlayerData().arrayListBookmark.size());
	}

	/** The ratio button steps through seven fits in order and back to the first, each resizing the video. */
	@Test
	public void ratioCycleOrder() {
		DogPlayer engine = open(playLink());
		waitFor(engine::isPlaying);
		View decor = activity.getWindow().getDecorView();
		// Expected sizes are measured against the decor view, not the display metrics the other
		// tests use.
		int w = decor.getWidth(), h = decor.getHeight();
		int[] names = {R.string.surface_fit_horizontal, R.string.surface_fit_vertical, R.string.surface_fill,
				R.string.surface_16_9, R.string.surface_4_3, R.string.surface_original, R.string.surface_best_fit};
		// Heights and widths derived from a ratio are rounded up. With w = 480, 16:9 gives a
		// height of 270 and 4:3 gives 360. The original fit expects the 640 x 360 picture the test
		// engine reports.
		int[][] sizes = {{w, (int) Math.ceil(w * 9 / 16.0)}, {(int) Math.ceil(h * 16 / 9.0), h}, {w, h},
				{w, (int) Math.ceil(w * 9 / 16.0)}, {w, (int) Math.ceil(w * 3 / 4.0)}, {640, 360}, {w, (int) Math.ceil(w * 9 / 16.0)}};
		SurfaceView surface = activity.findViewById(R.id.surface_player);
		// Seven presses visit every fit once, in order. Each press is checked for its label and
		// for both surface dimensions.
		for (int i = 0; i < names.length; i++) {
			click(R.id.player_ratio);
			assertEquals(activity.getString(names[i]), text(R.id.player_info));
			assertEquals(sizes[i][0], surface.getLayoutParams().width);
			assertEquals(sizes[i][1], surface.getLayoutParams().height);
		}
	}
}
