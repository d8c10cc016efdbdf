/*
 * Checks the edge cases behind the app's jobs: the dialog callback's result codes, refused
 * skip-time input, the admin-code gate, the exit question after a configuration change, each
 * deep-link host on a cold start and while running, pushes without a url, and closing the guide.
 * Every test starts from AppTesting.reset with the media permissions granted, and resets again
 * afterwards. Most tests start MainActivity through AppTesting.startMain, which attaches an
 * optional ACTION_VIEW link and idles the main looper before returning.
 */
package kr.ixtevio.zoneplayer2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.zoneplayer2.CustomFireBaseMessagingService;
import kr.ixtevio.zoneplayer2.DownloadRequestActivity;
import kr.ixtevio.zoneplayer2.GuideActivity;
import kr.ixtevio.zoneplayer2.IntroActivity;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.fragments.CourseFragment;
import kr.ixtevio.zoneplayer2.fragments.DownloadManager6;
import kr.ixtevio.zoneplayer2.fragments.HomeFragment;
import kr.ixtevio.zoneplayer2.fragments.SiteFragment;
import kr.ixtevio.zoneplayer2.utils.PreferenceUtil;
import kr.ixtevio.zoneplayer2.widgets.CustomDialog;
import stubs.SiteServer;

/** The rules the app's jobs rest on: dialog results, skip-time bounds, the admin code, deep-link routing, pushes, the guide. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppTesting.reset();
		AppTesting.allowMediaPermissions();
	}

	@After
	public void tearDown() throws Exception {
		AppTesting.reset();
	}

	@Test
	public void dialogReportsYesNoAndCancel() {
		MainActivity main = AppTesting.startMain(null);
		List<Integer> results = new ArrayList<>();
		// Three rounds, each on a new dialog: right button, left button, then cancel, with 0
		// standing for no button. The expected list 1, -1, 2 means yes reports 1, no reports -1
		// and cancel reports 2.
		for (int button : new int[] {R.id.tv_button_1, R.id.tv_button_0, 0}) {
			// The id and argument given to getInstance come back unchanged in the callback, which
			// is how a caller tells which dialog answered.
			CustomDialog dialog = CustomDialog.getInstance(16, 7, "강좌", (id, arg, result) -> {
				assertEquals(16, id);
				assertEquals(7, arg);
				results.add(result);
			});
			dialog.show(main.getSupportFragmentManager(), "d");
			AppTesting.idle(100);
			if (button != 0) {
				dialog.getDialog().findViewById(button).performClick();
			} else {
				dialog.getDialog().cancel();
			}
			AppTesting.idle(100);
		}
		assertEquals(List.of(1, -1, 2), results);

		// a notice (here: storage can't change while downloading) shows the caller's message and only OK
		CustomDialog notice = CustomDialog.getInstance(38, 0, "다운로드 중", null);
		notice.show(main.getSupportFragmentManager(), "n");
		AppTesting.idle(100);
		assertEquals("다운로드 중", ((TextView) notice.getDialog().findViewById(R.id.tv_message)).getText().toString());
		// The left button is gone, leaving only OK.
		assertEquals(View.GONE, notice.getDialog().findViewById(R.id.tv_button_0).getVisibility());
	}

	@Test
	public void skipTimeOutsideFiveToSixtySecondsIsRefused() {
		MainActivity main = AppTesting.startMain(null);
		main.findViewById(R.id.iv_settings).performClick();
		// Each case holds the typed text, the expected toast (null for none) and the stored skip
		// time afterwards. 4 and 61 lie just outside the bounds and a non-number is refused; each
		// keeps the earlier 10. 5 and 60 are accepted at the edges.
		String[][] cases = {
				{"4", main.getString(R.string.value_5sec_over), "10"},
				{"61", main.getString(R.string.value_60sec_under), "10"},
				{"열", main.getString(R.string.value_actually), "10"},
				{"5", null, "5"},
				{"60", null, "60"}};
		for (String[] c : cases) {
			// Cleared so that a toast from an earlier case cannot satisfy a case that expects
			// none.
			ShadowToast.reset();
			AppJobsTest.enterText(main, "EDIT_TEXT_DIALOG", R.id.layout_skip_time, c[0]);
			// The typed text is the failure message, naming the failing case.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertEquals(c[0], Integer.parseInt(c[2]), ConfigurationManager.getFastSeekTime(app));
		}
		TextView label = AppTesting.content(main).getView().findViewById(R.id.tv_skip_time);
		// The last case is 60, so the label shows that value with the seconds string.
		assertEquals("60" + main.getString(R.string.seconds), label.getText().toString());
	}

	@Test
	public void adminCodeDialogNeedsEightTapsAndAWrongCodeLeavesAdminOff() {
		MainActivity main = AppTesting.startMain(null);
		main.findViewById(R.id.iv_settings).performClick();
		View settings = AppTesting.content(main).getView();
		// Seven taps are one short of the eight needed, so no dialog may be attached yet.
		for (int i = 0; i < 7; i++) {
			settings.findViewById(R.id.layout_version).performClick();
		}
		AppTesting.idle(100);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("EDIT_TEXT_DIALOG"));

		// enterText's click is the eighth tap, and it submits a wrong code.
		AppJobsTest.enterText(main, "EDIT_TEXT_DIALOG", R.id.layout_version, "00000000");

		assertFalse(ConfigurationManager.getIsAdmin(app));
		// With the code refused, the admin row stays hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.layout_admin).getVisibility());
	}

	@Test
	public void backAtHomeAfterRotationStillAsksToConfirmExit() {
		// recreate destroys MainActivity and builds a new instance from its saved state, as on
		// rotation. The returned activity is that new instance.
		MainActivity main = AppTesting.recreate(AppTesting.startMain(null));
		main.onBackPressed();
		AppTesting.idle(500);
		assertNotNull(AppTesting.findText(main.getWindow().getDecorView(), main.getString(R.string.message_finish_confirm)));
		// The bottom bar is still present after recreation.
		assertNotNull(main.findViewById(R.id.iv_home));
	}

	@Test
	public void badgeLinkBroadcastsTheCount() {
		// Among all recorded broadcasts, the last one with the badge action is kept.
		MainActivity main = AppTesting.startMain("zoneplayer://badge-count?count=3");
		Intent badge = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) badge = i;
		}
		assertNotNull(badge);
		assertEquals(3, badge.getIntExtra("badge_count", -1));
		assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
		// The class name sent is IntroActivity, not MainActivity, which handled the link.
		assertEquals(IntroActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
		// After the badge link, home is still what is shown.
		assertTrue(AppTesting.content(main) instanceof HomeFragment);
	}

	@Test
	public void courseListLinkOpensAStoredCourseOnly() {
		ZoneDownloadData file = new ZoneDownloadData();
		file.siteID = "s1";
		file.siteName = "예제 사이트";
		file.userID = "u1";
		file.courseID = "c1";
		file.courseName = "자바 기초";
		file.lectureID = "l1";
		file.fileName = "l1.mp4";
		// A stored file row for site s1 and course c1 gives the course link something to open. The
		// insert must return a value above -1.
		assertTrue(ContentsDatabaseImpl.getInstance(app).addFileInfo(file) > -1);

		MainActivity main = AppTesting.startMain("zoneplayer://course-list?site-id=s1&course-id=c1");
		assertTrue(AppTesting.content(main) instanceof CourseFragment);
		assertNotNull(AppTesting.findText(main.getWindow().getDecorView(), "자바 기초"));

		// a link while the app runs comes through onNewIntent; an unknown course is refused
		AppTesting.deliver(main, "zoneplayer://course-list?site-id=s1&course-id=c9");
		assertEquals(main.getString(R.string.message_no_course_data), ShadowToast.getTextOfLatestToast());
		assertTrue(AppTesting.content(main) instanceof CourseFragment);
	}

	@Test
	public void unknownCourseLinkOnAColdStartShowsHome() {
		// On a cold start the same refused link falls back to home.
		MainActivity main = AppTesting.startMain("zoneplayer://course-list?site-id=s1&course-id=c9");
		assertEquals(main.getString(R.string.message_no_course_data), ShadowToast.getTextOfLatestToast());
		assertTrue(AppTesting.content(main) instanceof HomeFragment);
	}

	@Test
	public void downloadWorkingLinkHandsTheStoredRequestToTheDownloadTab() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port. The socket is closed again so that
		// SiteServer can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		SiteServer server = new SiteServer(new File("example/site"), port);
		try {
			DownloadRequestActivity.setDownloadReq(app, "zoneplayer://download?info-url=http%3A%2F%2F127.0.0.1%3A" + port + "%2Fapp%2Finfo.json&data=x");
			MainActivity main = AppTesting.startMain("zoneplayer://download-working");
			assertTrue(AppTesting.content(main) instanceof DownloadManager6);
			// After the download tab takes the stored request, the store reads back as an empty
			// string.
			assertEquals("", DownloadRequestActivity.getDownloadReq(app));
			// The info url is then fetched, and it shows up as a request for /app/info.json on the
			// server.
			assertTrue(AppTesting.await(() -> server.requests.stream().anyMatch(r -> r.uri.startsWith("/app/info.json"))));
			// a rotation makes the download tab again from its saved state
			assertTrue(AppTesting.content(AppTesting.recreate(main)) instanceof DownloadManager6);
		} finally {
			server.stop();
		}
	}

	@Test
	public void linkWhileRunningStoresTheUser() {
		MainActivity main = AppTesting.startMain(null);
		// A push-registration link delivered through onNewIntent stores the user id, the same as
		// on a cold start.
		AppTesting.deliver(main, "zoneplayer://push-registration?user-id=lee02");
		assertEquals("lee02", PreferenceUtil.getInstance(app).getString("user-id", ""));
	}

	@Test
	public void homeWithoutNetworkShowsTheBox() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes startup show the site box instead of home.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = AppTesting.startMain(null);
		assertTrue(AppTesting.content(main) instanceof SiteFragment);
	}

	@Test
	public void pushWithoutUrlStillShowsAndOpensTheApp() {
		CustomFireBaseMessagingService service = Robolectric.buildService(CustomFireBaseMessagingService.class).create().get();
		// Only text is given, so the title falls back to the app name. With no url, the content
		// intent opens MainActivity by component.
		service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(Map.of("text", "공지")).build());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2048);
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("공지", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void guideSkipKeepsNoFlagAndACompletedGuideSkipsTheWelcome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Closing the guide finishes it without storing is-intro and starts no activity.
		AppTesting.findText(guide.getWindow().getDecorView(), "닫기").performClick();
		assertTrue(guide.isFinishing());
		assertFalse(PreferenceUtil.getInstance(app).getBoolean("is-intro", false));
		assertNull(shadowOf(app).getNextStartedActivity());

		// With is-intro already stored, a new guide no longer shows the slide searched for first
		// and opens on the slide after it.
		PreferenceUtil.getInstance(app).putBoolean("is-intro", true);
		View again = Robolectric.buildActivity(GuideActivity.class).setup().get().getWindow().getDecorView();
		assertNull(AppTesting.findText(again, "존플레이어 2.0 시작"));
		assertNotNull(AppTesting.findText(again, "필요 권한 허용"));
	}
}
