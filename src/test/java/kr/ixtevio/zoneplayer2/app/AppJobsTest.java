/*
 * Drives the app's user-facing jobs end to end under Robolectric. Each test starts real
 * activities, services or broadcasts, then checks what they leave behind: started intents, stored
 * preferences, the fragment in the content container, notifications and toasts. Setup and teardown
 * both call AppTesting.reset, so each test begins with no started activities and with the static
 * fragment and database singletons cleared. The static helpers enterText and request are shared
 * with AppRulesTest, to fill the edit-text dialog and to hand URLs straight to the WebView client.
 */
package kr.ixtevio.zoneplayer2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.zoneplayer2.CustomFireBaseMessagingService;
import kr.ixtevio.zoneplayer2.GuideActivity;
import kr.ixtevio.zoneplayer2.IntroActivity;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.fragments.DownloadManager6;
import kr.ixtevio.zoneplayer2.fragments.HomeFragment;
import kr.ixtevio.zoneplayer2.fragments.SettingsFragment;
import kr.ixtevio.zoneplayer2.fragments.SiteFragment;
import kr.ixtevio.zoneplayer2.utils.PreferenceUtil;
import stubs.SiteServer;

/** One test per app job (jobs 1-5 and 10-12 of the job map), each through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * The current test's application. Its shadow records started activities and services, and the
	 * preferences and ConfigurationManager values in the assertions are read through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppTesting.reset();
	}

	@After
	public void tearDown() throws Exception {
		// Run again after the test so that the activities it started are finished, paused, stopped
		// and destroyed, instead of being carried into the next test.
		AppTesting.reset();
	}

	/** Job 1: the start. Offline the FCM token cannot be had, so nothing is registered (and it is tried again next start); the guide opens. */
	@Test
	public void startOpensGuideAndLeavesRegistrationForLater() throws Exception {
		// setup() runs create, start and resume. IntroActivity then starts the next activity by
		// itself, possibly after background work, so the test polls instead of checking once.
		Robolectric.buildActivity(IntroActivity.class).setup();
		Intent[] next = new Intent[1];
		// The lambda writes into a one-element array because a captured local must be effectively
		// final. await tries up to 100 times, each time advancing the looper 100 ms and sleeping
		// 50 ms, and returns false when it runs out of tries.
		assertTrue(AppTesting.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());
		// With no token, nothing is registered, so the flag reads as the default false passed
		// here.
		assertFalse(PreferenceUtil.getInstance(app).getBoolean("register-push-token", false));
	}

	/** Job 2: the guide's slides one at a time, the permissions asked on the third, Done stores "is-intro" and opens MainActivity. */
	@Test
	public void guideDoneStoresFlagAndOpensMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		View root = guide.getWindow().getDecorView();
		assertNotNull(AppTesting.findText(root, "존플레이어 2.0 시작"));
		// Each Next click moves on one slide, and the text looked up after the click shows which
		// slide is now on screen.
		AppTesting.findText(root, "다음").performClick();
		assertNotNull(AppTesting.findText(root, "필요 권한 허용"));
		AppTesting.findText(root, "다음").performClick();
		assertNotNull(AppTesting.findText(root, "플레이어를 시작합니다"));
		// By the last slide the activity has requested a permission, and the shadow keeps the most
		// recent one.
		assertNotNull(shadowOf(guide).getLastRequestedPermission());
		// Clearing the recorded starts makes the next getNextStartedActivity return what the Done
		// click starts, not an earlier start.
		shadowOf(app).clearNextStartedActivities();

		AppTesting.findText(root, "완료").performClick();

		assertTrue(PreferenceUtil.getInstance(app).getBoolean("is-intro", false));
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 3: the bottom bar switches home, box, download and settings; back goes home; back at home asks to confirm exit. */
	@Test
	public void bottomBarSwitchesAndBackAsksBeforeExit() {
		AppTesting.allowMediaPermissions();
		MainActivity main = AppTesting.startMain(null);
		assertTrue(AppTesting.content(main) instanceof HomeFragment);
		// Tapping home while home is already shown leaves HomeFragment in place.
		main.findViewById(R.id.iv_home).performClick();
		assertTrue(AppTesting.content(main) instanceof HomeFragment);

		main.findViewById(R.id.iv_box).performClick();
		assertTrue(AppTesting.content(main) instanceof SiteFragment);
		main.findViewById(R.id.iv_download).performClick();
		assertTrue(AppTesting.content(main) instanceof DownloadManager6);
		main.findViewById(R.id.iv_settings).performClick();
		assertTrue(AppTesting.content(main) instanceof SettingsFragment);

		// Back from another tab returns to home and does not close the activity.
		main.onBackPressed();
		assertTrue(AppTesting.content(main) instanceof HomeFragment);

		main.onBackPressed();
		// The confirm dialog only appears once the looper runs, so 500 ms of looper time is given
		// before it is searched for.
		AppTesting.idle(500);
		View root = main.getWindow().getDecorView();
		assertNotNull(AppTesting.findText(root, main.getString(R.string.message_finish_confirm)));
		// Showing the question alone does not finish the activity; only the close button does.
		assertFalse(main.isFinishing());
		AppTesting.findText(root, main.getString(R.string.close)).performClick();
		assertTrue(main.isFinishing());
	}

	/** Job 4: home shows url_home in the WebView; a zoneplayer: link on it is handed to the app's activity for it. */
	@Test
	public void homePageLoadsSiteAndHandsAppLinksToTheApp() {
		AppTesting.allowMediaPermissions();
		MainActivity main = AppTesting.startMain(null);
		// The home fragment's root view is the WebView itself, so it is cast directly.
		WebView web = (WebView) AppTesting.content(main).getView();
		assertEquals(main.getString(R.string.url_home), shadowOf(web).getLastLoadedUrl());

		Uri link = Uri.parse("zoneplayer://badge-count?count=3");
		// true means the WebView does not load the zoneplayer: link itself; the client starts an
		// ACTION_VIEW intent with the same Uri instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(link, started.getData());
		// Resolving through the package manager checks that the app's manifest routes this link to
		// MainActivity, not only that some intent was sent.
		ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		// An http page is left to the WebView, which false signals.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(Uri.parse("http://127.0.0.1:8080/a.html"))));
	}

	/** Job 5: a push-registration link stores the user id, welcomes the user and shows home. */
	@Test
	public void pushRegistrationLinkStoresUser() {
		AppTesting.allowMediaPermissions();
		// The link is the launching intent, so it is handled during create and the 300 ms idle
		// inside startMain.
		MainActivity main = AppTesting.startMain("zoneplayer://push-registration?user-id=kim01");
		assertEquals("kim01", PreferenceUtil.getInstance(app).getString("user-id", ""));
		// The expected toast is the formatted string resource with the user id filled in, here
		// kim01.
		assertEquals(main.getString(R.string.message_welcome_user, "kim01"), ShadowToast.getTextOfLatestToast());
		assertTrue(AppTesting.content(main) instanceof HomeFragment);
	}

	/** Job 10: settings switches and choices persist across a restart; the version row's eighth tap opens the admin code dialog. */
	@Test
	public void settingsPersistAcrossRestart() throws Exception {
		AppTesting.allowMediaPermissions();
		MainActivity main = AppTesting.startMain(null);
		main.findViewById(R.id.iv_settings).performClick();
		View view = AppTesting.content(main).getView();
		// Each switch is flipped once and its old state kept. After the restart each must read the
		// opposite of its old state, whatever its default was.
		int[] switches = {R.id.sw_push, R.id.sw_use_data, R.id.sw_download_notification, R.id.sw_play_end_alert,
				R.id.sw_http_mode, R.id.sw_pre_ssl, R.id.sw_debug};
		boolean[] before = new boolean[switches.length];
		for (int i = 0; i < switches.length; i++) {
			Switch sw = view.findViewById(switches[i]);
			before[i] = sw.isChecked();
			sw.performClick();
		}
		// The decoder and rotation rows open list dialogs. Items 0 and 2 are picked here and
		// compared later with the same indexes of their string arrays.
		view.findViewById(R.id.layout_decoder).performClick();
		AppTesting.idle(100);
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		view.findViewById(R.id.layout_rotation).performClick();
		AppTesting.idle(100);
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		// 30 lies within the 5 to 60 seconds that the rules test shows are accepted, so it is
		// stored.
		enterText(main, "EDIT_TEXT_DIALOG", R.id.layout_skip_time, "30");
		AppTesting.idle(100);

		// Admin is switched off first so that the version taps start from a known state. The code
		// dialog uses the same EDIT_TEXT_DIALOG tag as the skip-time dialog.
		ConfigurationManager.setIsAdmin(app, false);
		for (int i = 0; i < 8; i++) {
			view.findViewById(R.id.layout_version).performClick();
		}
		AppTesting.idle(100);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("EDIT_TEXT_DIALOG"));

		// a restart: a new process reads the stored values
		AppTesting.reset();
		MainActivity again = AppTesting.startMain(null);
		again.findViewById(R.id.iv_settings).performClick();
		View after = AppTesting.content(again).getView();
		for (int i = 0; i < switches.length; i++) {
			// The switch's resource entry name is the failure message, naming the switch that did
			// not keep its value.
			assertEquals(after.getResources().getResourceEntryName(switches[i]), !before[i], ((Switch) after.findViewById(switches[i])).isChecked());
		}
		String[] decoders = again.getResources().getStringArray(R.array.decoder_option);
		String[] rotations = again.getResources().getStringArray(R.array.rotation_option);
		assertEquals(decoders[0], ((TextView) after.findViewById(R.id.tv_decoder_option)).getText().toString());
		assertEquals(rotations[2], ((TextView) after.findViewById(R.id.tv_rotation)).getText().toString());
		// The label is the number followed by the seconds string, for example 30 and then that
		// string.
		assertEquals("30" + again.getString(R.string.seconds), ((TextView) after.findViewById(R.id.tv_skip_time)).getText().toString());
		assertEquals(30, ConfigurationManager.getFastSeekTime(app));
	}

	/** Job 11: a new token is registered with the site's server; a message with title, text and url shows a notification opening the url. */
	@Test
	public void pushRegistersTokenAndShowsMessage() throws Exception {
		// siteServer binds port 8080. If the port is taken it retries every 2 seconds and gives up
		// after 60 retries; the finally block stops it for the next test.
		SiteServer server = AppTesting.siteServer();
		try {
			CustomFireBaseMessagingService service = Robolectric.buildService(CustomFireBaseMessagingService.class).create().get();
			// Registration runs in the background, so await polls the server's recorded requests
			// for a POST to /api/device/ whose body holds the token.
			service.onNewToken("token-1");
			assertTrue(AppTesting.await(() -> server.requests.stream().anyMatch(r -> r.method.equals("POST")
					&& r.uri.equals("/api/device/") && r.body.contains("token-1"))));

			service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(Map.of(
					"title", "새 강의", "text", "강의가 올라왔습니다", "url", "zoneplayer://course-list?site-id=s1&course-id=c1")).build());
			// The notification is looked up in the notification manager's shadow by the id it is
			// posted under.
			Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2048);
			assertEquals("새 강의", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("강의가 올라왔습니다", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// The content intent carries the url as its data and resolves to MainActivity, so
			// tapping the notification opens the deep link.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(Uri.parse("zoneplayer://course-list?site-id=s1&course-id=c1"), open.getData());
			assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		} finally {
			server.stop();
		}
	}

	/** Job 12: the remote-support broadcasts allow capture and miracast while support runs, and forbid them after. */
	@Test
	public void remoteSupportBroadcastTogglesCaptureAndMiracast() {
		// setPackage limits the broadcast to the app's package. The idle lets the receiver run
		// before the flags are read.
		app.sendBroadcast(new Intent("net.koino.anysupportMobile.RCEvent_Started").setPackage(app.getPackageName()));
		AppTesting.idle(100);
		assertTrue(ConfigurationManager.getAllowCapture(app));
		assertTrue(ConfigurationManager.getAllowMiracast(app));

		// The stopped event clears both flags again, so enabling them is not one-way.
		app.sendBroadcast(new Intent("net.koino.anysupportMobile.RCEvent_Stopped").setPackage(app.getPackageName()));
		AppTesting.idle(100);
		assertFalse(ConfigurationManager.getAllowCapture(app));
		assertFalse(ConfigurationManager.getAllowMiracast(app));
	}

	/**
	 * Clicks a settings row that shows an edit-text DialogFragment under the given tag, types into
	 * et_input and presses the positive button. It idles 100 ms after each click so the fragment
	 * is attached and the result handled. If the row shows no dialog under that tag, the lookup
	 * returns null and the next call throws.
	 */
	static void enterText(MainActivity main, String tag, int row, String text) {
		AppTesting.content(main).getView().findViewById(row).performClick();
		AppTesting.idle(100);
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		android.app.AlertDialog alert = (android.app.AlertDialog) dialog.getDialog();
		((TextView) alert.findViewById(kr.ixtevio.lib.zoneplayer.R.id.et_input)).setText(text);
		alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppTesting.idle(100);
	}

	/**
	 * A minimal request for calling the WebView client directly: a main-frame GET with a user
	 * gesture, no headers and no redirect, where only the Uri varies.
	 */
	static WebResourceRequest request(Uri uri) {
		return new WebResourceRequest() {
			@Override public Uri getUrl() { return uri; }
			@Override public boolean isForMainFrame() { return true; }
			@Override public boolean isRedirect() { return false; }
			@Override public boolean hasGesture() { return true; }
			@Override public String getMethod() { return "GET"; }
			@Override public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}
}
