package kr.ixtevio.zoneplayer2.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ServiceController;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.data.LMSProvider;
import kr.ixtevio.lib.zoneplayer.data.SiteInfoData;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadService4;
import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.zoneplayer2.DownloadRequestActivity;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.widgets.ItemTouchHelperCallback;
import stubs.SiteServer;

/** Jobs 6-9 of the job map: downloads, the storage box, saved LMS records, offline play from the box. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * Site files live in a per-test folder, deleted after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private SiteServer server;
	private int port;
	private File site;
	private ServiceController<DownloadService4> service;
	private GatedServer gate;
	private byte[] lecture1, lecture2;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
				Manifest.permission.READ_MEDIA_AUDIO);
		// A port that is free now, closed again so SiteServer can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		site = tmp.newFolder("site");
		File dir = new File(site, "download");
		dir.mkdirs();
		// Sizes 5000 and 3000 with different seeds, so the two lectures' bytes differ.
		lecture1 = media(5000, 1);
		lecture2 = media(3000, 2);
		// Started before the JSON files are written, because its port replaces GATE in them.
		gate = new GatedServer(lecture1);
		for (String name : new String[]{"info.json", "queue.json", "drm.json"}) {
			try (InputStream in = getClass().getResourceAsStream("/download/" + name)) {
				// The resource files are templates: PORT points at SiteServer, GATE at the gated
				// media server.
				String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
						.replace("PORT", String.valueOf(port)).replace("GATE", String.valueOf(gate.port()));
				Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
			}
		}
		Files.write(new File(dir, "lecture1.mp4").toPath(), lecture1);
		Files.write(new File(dir, "lecture2.mp4").toPath(), lecture2);
		server = new SiteServer(site, port);
		// Cleared before the service is created, so the service never sees an earlier test's
		// singletons.
		resetStatics();

		// The host's part: binding DownloadService4 reaches the real service, as Android would.
		Intent intent = new Intent(app, DownloadService4.class);
		service = Robolectric.buildService(DownloadService4.class, intent).create();
		// bindService for this intent then returns the real binder of this service instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
	}

	@After
	public void tearDown() throws Exception {
		// Opened first, so a handler still held at the gate is released before the servers stop.
		gate.open();
		server.stop();
		gate.server.stop(0);
		resetStatics();
	}

	/**
	 * The app keeps singletons (fragments, the download list, the databases) in static fields, which a
	 * process restart clears; each test is such a restart.
	 */
	static void resetStatics() throws Exception {
		Class<?> manager = Class.forName("kr.ixtevio.zoneplayer2.fragments.DownloadManager6");
		for (String name : new String[]{"instance", "handler", "mService", "mActiveDownload", "mLayoutProgress"}) {
			setStatic(manager, name, null);
		}
		// These two fields are booleans, so they are reset to false instead of null.
		setStatic(manager, "mRegistered", false);
		setStatic(manager, "mUpdateProgress", false);
		((List<?>) getStatic(manager, "mListDownloadReq")).clear();
		((List<?>) getStatic(manager, "mListListener")).clear();
		setStatic(Class.forName("kr.ixtevio.lib.zoneplayer.gui.download.v4.DownloadService4Com"), "mActiveDownload", null);
		setStatic(DownloadService4.class, "mDownloadTask", null);
		setStatic(Class.forName("kr.ixtevio.lib.zoneplayer.service.database.v4.ContentsDatabase4"), "instance", null);
		setStatic(Class.forName("kr.ixtevio.zoneplayer2.fragments.SiteFragment"), "instance", null);
		setStatic(Class.forName("kr.ixtevio.zoneplayer2.fragments.CourseFragment"), "mFragment", null);
		setStatic(Class.forName("kr.ixtevio.zoneplayer2.fragments.LectureFragment"), "instance", null);
		MainActivity.CURRENT_ID = MainActivity.ID_HOME;
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object getStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * A media server that holds its first answer after 2 KB until opened; a ranged request (bytes=N-)
	 * gets the rest of the file at once. It records each request's Range header.
	 */
	private static class GatedServer {
		final HttpServer server;
		final CountDownLatch gate = new CountDownLatch(1);
		final List<String> ranges = new CopyOnWriteArrayList<>();
		volatile boolean ignoreRange;

		GatedServer(byte[] body) throws Exception {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				String range = ex.getRequestHeaders().getFirst("Range");
				ranges.add(String.valueOf(range));
				// The start is parsed from "bytes=N-": "bytes=2048-" gives 2048. With ignoreRange,
				// or with no Range header, it is 0, and the whole body is sent with status 200.
				int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
				// For lecture1 resumed at 2048 this is "bytes 2048-4999/5000".
				if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				// The length is what remains: 5000 - 2048 = 2952 for lecture1.
				ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
				try (OutputStream out = ex.getResponseBody()) {
					// A full answer sends 2048 bytes and flushes them, so the client sees
					// progress, then waits. The latch is one-shot: once opened, later full answers
					// do not wait.
					if (from == 0) {
						out.write(body, 0, 2048);
						out.flush();
						// After 20 s the rest is sent even if the gate was never opened.
						gate.await(20, TimeUnit.SECONDS);
						from = 2048;
					}
					out.write(body, from, body.length - from);
				} catch (InterruptedException e) {
					// The handler may throw only IOException, so the interrupt is wrapped.
					throw new IOException(e);
				}
			});
			server.start();
		}

		int port() {
			return server.getAddress().getPort();
		}

		void open() {
			gate.countDown();
		}
	}

	private static byte[] media(int size, int seed) {
		byte[] b = new byte[size];
		// Byte i is i * 31 + seed, truncated to a byte: with seed 1 the file starts 1, 32, 63.
		for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + seed);
		return b;
	}

	/**
	 * Job 6: a download link queues both lectures (dialog 30 with the count), the service downloads them one
	 * after another under its notification and stores them; a second link for the same lectures adds none.
	 */
	@Test
	public void downloadLinkQueuesAndDownloadsBothLectures() throws Exception {
		// follow returns the intent that DownloadRequestActivity started; MainActivity is built
		// from it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, follow("info.json")).setup();
		MainActivity main = controller.get();
		assertEquals("강의 2개 중 2개를 다운로드 목록에 추가했습니다.", await(() -> dialogMessage(main)));
		answer(main, 1);
		LinearLayout rows = main.findViewById(R.id.layout_download);
		// Row 1 is the second lecture, still queued behind the first.
		assertEquals("2강", text(rows.getChildAt(1), R.id.tv_lecture_seq_name).toString());

		// the system runs the service it was asked to start: a foreground service with its notification;
		// the download screen posts its own under the same id
		Intent started = await(() -> shadowOf(app).getNextStartedService());
		assertEquals(DownloadService4.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the start command is delivered
		// by hand.
		service.startCommand(0, 1);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// 4098 is the id that the service's notification and the download screen's notification
		// share.
		assertNotNull(shadowOf(notifications).getNotification(4098));
		List<String> channels = new ArrayList<>();
		for (Object channel : shadowOf(notifications).getNotificationChannels()) channels.add(((NotificationChannel) channel).getId());
		// Sorted, so the order in which the two channels were created does not matter.
		channels.sort(null);
		assertEquals(List.of(app.getString(kr.ixtevio.lib.zoneplayer.R.string.service_channel_id),
				app.getString(R.string.notification_channel_id)), channels);

		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		List<ZoneDownloadData> files = await(() -> {
			// Both lectures stored; the list order matches lecture1 and then lecture2.
			ArrayList<ZoneDownloadData> list = db.getFileInfoByCourseID("site1", "user1", "c1");
			return list.size() == 2 ? list : null;
		});
		assertArrayEquals(lecture1, Files.readAllBytes(new File(files.get(0).filePath).toPath()));
		assertArrayEquals(lecture2, Files.readAllBytes(new File(files.get(1).filePath).toPath()));
		List<SiteInfoData> sites = db.getAllSiteInfo();
		assertEquals("테스트 사이트", sites.get(0).siteName);
		assertEquals("과정 1", db.getCourseInfoDataBySiteID("site1").get(0).courseName);
		// Finished rows leave the download list.
		await(() -> rows.getChildCount() == 0 ? true : null);

		// the same link again, while the app is in the background
		int requests = server.requests.size();
		// Paused and stopped, then restarted with the new link: the onNewIntent path while in the
		// background.
		controller.pause().stop();
		Intent again = follow("info.json");
		controller.restart().newIntent(again).resume();
		assertEquals(app.getString(R.string.dialog_already_exist), await(() -> dialogMessage(main)));
		// 3 s of looper time gives a wrongly queued download the chance to start before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Only the info file is fetched again; no lecture is asked for.
		assertEquals(requests + 1, server.requests.size());
		assertEquals(0, rows.getChildCount());
		assertEquals(0, db.getDownloadReqInfo().size());
	}

	/** Job 6: the queue downloads on under its notification after the user has left the download tab. */
	@Test
	public void queueGoesOnAfterLeavingDownloadTab() throws Exception {
		MainActivity main = openLink("queue.json");
		answer(main, 1);
		// The user leaves the download tab for the box tab.
		main.findViewById(R.id.iv_box).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared so that the check below only sees a notification posted after leaving.
		app.getSystemService(NotificationManager.class).cancelAll();
		// Opened so the held first answer completes.
		gate.open();
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		await(() -> db.getFileInfoByCourseID("site1", "user1", "c1").size() == 2 ? true : null);
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4098));
	}

	/**
	 * Job 6: stopping the active row keeps its partial file, resuming continues it with Range, and a queued
	 * row can be deleted.
	 */
	@Test
	public void stopKeepsPartialFileResumeContinuesAndQueuedRowIsDeleted() throws Exception {
		MainActivity main = openLink("queue.json");
		answer(main, 1);
		LinearLayout rows = main.findViewById(R.id.layout_download);
		// The gate holds the answer at 2048 of 5000 bytes: 40.96 %, shown as "40 %".
		await(() -> "40 %".contentEquals(text(rows.getChildAt(0), R.id.tv_rate)) ? true : null);

		// delete the queued second row (dialog 29)
		rows.getChildAt(1).performLongClick();
		answer(main, 1);
		assertEquals(1, rows.getChildCount());
		// One download request is left in the database, the active one.
		assertEquals(1, ContentsDatabaseImpl.getInstance(app).getDownloadReqInfo().size());

		// stop the active row: its first 2 KB stay on disk
		File partial = stopActiveRow(rows);
		// Exactly the 2048 bytes received before the stop.
		assertEquals(2048, partial.length());

		// resume: the rest is asked for with Range and appended
		rows.getChildAt(0).findViewById(R.id.iv_pause_resume).performClick();
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		List<ZoneDownloadData> files = await(() -> {
			ArrayList<ZoneDownloadData> list = db.getFileInfoByCourseID("site1", "user1", "c1");
			return list.size() == 1 ? list : null;
		});
		// The first request asks bytes=0-, the resume asks bytes=2048-, the length of the partial
		// file.
		assertEquals("[bytes=0-, bytes=2048-]", gate.ranges.toString());
		assertArrayEquals(lecture1, Files.readAllBytes(partial.toPath()));
		assertEquals(partial.getPath(), files.get(0).filePath);
	}

	/** Stops the active row while the gated server holds its answer; the row's file keeps its first 2 KB. */
	private File stopActiveRow(LinearLayout rows) throws Exception {
		// The stop comes while the gate holds the answer. The gate is opened afterwards only so
		// the server thread can finish.
		rows.getChildAt(0).findViewById(R.id.iv_pause_resume).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		gate.open();
		// The file is named after the lecture id and the quality: "l1_L.mp4".
		File partial = new File(ContentFileManager.getInstance(app).getFullDirString("site1", "user1", "c1"), "l1_L.mp4");
		await(() -> DownloadService4.getActiveDownload() == null && partial.length() == 2048 ? true : null);
		// 5 s more looper time lets the stopped state settle before the caller resumes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return partial;
	}

	/** Resuming from a server that ignores Range and answers 200 with the whole file starts the file over. */
	@Test
	public void resumeFromServerIgnoringRangeStartsFileOver() throws Exception {
		// Every answer is then a 200 with the whole file. The gate is already open at resume, so
		// the second answer is not held.
		gate.ignoreRange = true;
		MainActivity main = openLink("queue.json");
		answer(main, 1);
		LinearLayout rows = main.findViewById(R.id.layout_download);
		await(() -> "40 %".contentEquals(text(rows.getChildAt(0), R.id.tv_rate)) ? true : null);
		File partial = stopActiveRow(rows);

		rows.getChildAt(0).findViewById(R.id.iv_pause_resume).performClick();
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		await(() -> db.getFileInfoByCourseID("site1", "user1", "c1").isEmpty() ? null : true);
		assertEquals("[bytes=0-, bytes=2048-]", gate.ranges.toString());
		// The file equals lecture1 with its 5000 bytes. Appending the whole body to the 2048
		// already kept would give 7048.
		assertArrayEquals(lecture1, Files.readAllBytes(partial.toPath()));
	}

	/** Confirming the delete of a queued row that finished downloading while the dialog was open deletes nothing. */
	@Test
	public void deletingRowFinishedMeanwhileDeletesNothing() throws Exception {
		MainActivity main = openLink("info.json");
		answer(main, 1);
		LinearLayout rows = main.findViewById(R.id.layout_download);
		rows.getChildAt(1).performLongClick();
		// The delete dialog stays open while both lectures finish downloading.
		await(() -> dialogMessage(main));
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		List<ZoneDownloadData> files = await(() -> {
			ArrayList<ZoneDownloadData> list = db.getFileInfoByCourseID("site1", "user1", "c1");
			return list.size() == 2 ? list : null;
		});
		answer(main, 1);
		// The confirmed delete leaves the finished lecture's file in place.
		assertTrue(new File(files.get(1).filePath).isFile());
		assertEquals(0, rows.getChildCount());
	}

	/**
	 * Job 6: a lecture with is-cert 2 downloads through the DRM engine with a local certificate; one with
	 * is-cert 1 is refused, as the licence server is not reachable, and its row shows the error.
	 */
	@Test
	public void certificateLecturesUseDrmEngineOrShowLicenceError() throws Exception {
		MainActivity main = openLink("drm.json");
		answer(main, 1);
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		ZoneDownloadData file = await(() -> {
			ArrayList<ZoneDownloadData> list = db.getFileInfoByCourseID("site1", "user1", "c2");
			return list.size() == 1 ? list.get(0) : null;
		});
		String dir = ContentFileManager.getInstance(app).getFullDirString("site1", "user1", "c2");
		// The file name follows the same lecture id and quality rule as plain downloads.
		assertEquals(dir + "/l1_L.mp4", file.filePath);
		assertEquals(2, file.isCert);
		assertArrayEquals(lecture1, Files.readAllBytes(new File(file.filePath).toPath()));
		// The certificate is kept under filesDir, at "zcertificate" followed by the lecture's full
		// path.
		assertTrue(new File(app.getFilesDir(), "zcertificate" + dir + "/l1_L.mp4").isFile());
		// No temporary file is left beside the lecture.
		assertFalse(new File(dir, "l1_L.tmp").exists());

		LinearLayout rows = main.findViewById(R.id.layout_download);
		String error = await(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.tv_rate).length() > 0
				? text(rows.getChildAt(0), R.id.tv_rate).toString() : null);
		assertEquals("2강", text(rows.getChildAt(0), R.id.tv_lecture_seq_name).toString());
		assertTrue(error, error.startsWith("인증오류"));
	}

	/**
	 * Job 7: the storage box lists sites, courses and lectures; a reordered site list survives a restart;
	 * deleting a site, a course or a lecture removes its rows and files, and cancelling deletes nothing.
	 */
	@Test
	public void storageBoxListsReordersAndDeletes() throws Exception {
		// Two sites, site B with two courses, course cB with two lectures, so that each level has
		// a second row to delete.
		File a1 = seed("siteA", "cA", "l1", 0, 0, null);
		File b1 = seed("siteB", "cB", "l1", 0, 0, null);
		File b2 = seed("siteB", "cB", "l2", 0, 0, null);
		File b3 = seed("siteB", "cC", "l3", 0, 0, null);
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);

		ActivityController<MainActivity> before = openBox();
		RecyclerView list = before.get().findViewById(R.id.rv_site);
		assertEquals(List.of("사이트 siteA", "사이트 siteB"), texts(list, R.id.tv_site_name));
		// Moving row 1 to position 0 puts site B first.
		new ItemTouchHelperCallback().onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
		// The order is checked after the activity is destroyed and is polled, since the write may
		// finish later.
		before.pause().stop().destroy();
		await(() -> "siteB".equals(db.getAllSiteInfo().get(0).siteID) ? true : null);

		// Cleared as a process restart would, so the list is read back from the database.
		resetStatics();
		ActivityController<MainActivity> main = openBox();
		RecyclerView sites = main.get().findViewById(R.id.rv_site);
		assertEquals(List.of("사이트 siteB", "사이트 siteA"), texts(sites, R.id.tv_site_name));

		row(sites, 1).findViewById(R.id.row_site).performLongClick();
		// Cancelled: both sites remain.
		answer(main.get(), -1);
		assertEquals(2, db.getAllSiteInfo().size());
		row(sites, 1).findViewById(R.id.row_site).performLongClick();
		answer(main.get(), 1);
		await(() -> sites.getAdapter().getItemCount() == 1 ? true : null);
		assertEquals(1, db.getAllSiteInfo().size());
		// Deleting site A removes its file and leaves site B's files alone.
		assertTrue(!a1.exists() && b1.exists());

		// site B: delete its second course
		row(sites, 0).findViewById(R.id.row_site).performClick();
		RecyclerView courses = await(() -> (RecyclerView) main.get().findViewById(R.id.rv_course));
		assertEquals(List.of("과정 cB", "과정 cC"), texts(courses, R.id.tv_course_name));
		row(courses, 1).findViewById(R.id.row_course).performLongClick();
		answer(main.get(), 1);
		await(() -> courses.getAdapter().getItemCount() == 1 ? true : null);
		assertEquals(1, db.getCourseInfoDataBySiteID("siteB").size());
		assertTrue(!b3.exists() && b2.exists());

		// course B: delete its second lecture
		row(courses, 0).findViewById(R.id.row_course).performClick();
		RecyclerView lectures = await(() -> (RecyclerView) main.get().findViewById(R.id.rv_lecture));
		assertEquals(List.of("강의 l1", "강의 l2"), texts(lectures, R.id.tv_lecture_name));
		row(lectures, 1).findViewById(R.id.row_lecture).performLongClick();
		answer(main.get(), 1);
		await(() -> lectures.getAdapter().getItemCount() == 1 ? true : null);
		assertEquals(1, db.getFileInfoByCourseID("siteB", "user1", "cB").size());
		assertTrue(!b2.exists() && b1.exists());
	}

	/**
	 * Job 8 (the app's part): a lecture whose certificate term has ended is refused (dialog 20), a plain
	 * one opens the player link host_download_play, and DRM auth refused for is-cert 5 shows dialog 21.
	 */
	@Test
	public void lecturePlayChecksTermBuildsPlayLinkAndAsksDrmAuth() throws Exception {
		File plain = seed("site1", "c1", "l1", 0, 0, null);
		// certEndTime is in seconds: now / 1000 - 86400 means the term ended one day ago. 0 in the
		// other rows sets no end.
		seed("site1", "c1", "l2", 0, System.currentTimeMillis() / 1000 - 86400, null);
		// is-cert 5 with a drmURL on the site server, so the auth request can be seen in its
		// request log.
		seed("site1", "c1", "l3", 5, 0, "http://127.0.0.1:" + port + "/drm/auth");
		ActivityController<MainActivity> main = openBox();
		RecyclerView lectures = openLectures(main.get());

		row(lectures, 1).findViewById(R.id.row_lecture).performClick();
		assertEquals(app.getString(R.string.dialog_message_invalid_cert_term), await(() -> dialogMessage(main.get())));
		answer(main.get(), 1);
		// A refused lecture starts no activity.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		row(lectures, 0).findViewById(R.id.row_lecture).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals("download-play", play.getData().getHost());
		ZonePlayerData data = (ZonePlayerData) IntentDataParser.instance(app, play, null).parseIntentData();
		assertEquals("file://" + plain.getPath(), data.arrayListMrl.get(0).url);
		assertEquals("강의 l1", data._playTitle);

		row(lectures, 2).findViewById(R.id.row_lecture).performClick();
		assertEquals("DRM 인증이 거부되었습니다.", await(() -> dialogMessage(main.get())));
		assertTrue(server.requests.get(server.requests.size() - 1).uri.startsWith("/drm/auth?"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Job 9: saved LMS records are sent again (GET to their LMS url) when MainActivity starts and from the
	 * lecture list's send button; those answered with "ok" are deleted, a record without a url is skipped.
	 */
	@Test
	public void savedLmsRecordsAreSentAtStartAndFromLectureList() throws Exception {
		File lms = new File(site, "lms");
		lms.mkdirs();
		Files.write(new File(lms, "ok.txt").toPath(), "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
		LMSDBHelper store = LMSDBHelper.with(app);
		// Three records: one with no url, one whose url answers {"result":"ok"}, and one whose
		// file does not exist yet.
		store.insert(lms(""));
		store.insert(lms("http://127.0.0.1:" + port + "/lms/ok.txt"));
		store.insert(lms("http://127.0.0.1:" + port + "/lms/later.txt"));
		seed("site1", "c1", "l1", 0, 0, null);

		ActivityController<MainActivity> main = openBox();
		// Two requests: the record with an empty url is never sent.
		await(() -> stored().size() == 2 && server.requests.size() == 2 ? true : null);
		List<String> paths = new ArrayList<>();
		// The query string is cut off, so only the paths are compared.
		for (SiteServer.Request r : server.requests) paths.add(r.uri.substring(0, r.uri.indexOf('?')));
		paths.sort(null);
		assertEquals(List.of("/lms/later.txt", "/lms/ok.txt"), paths);

		// A body of just "ok" is accepted too; the second send removes this record.
		Files.write(new File(lms, "later.txt").toPath(), "ok".getBytes(StandardCharsets.UTF_8));
		openLectures(main.get());
		main.get().findViewById(R.id.tv_lms_send).performClick();
		await(() -> stored().size() == 1 ? true : null);
		assertEquals("", stored().get(0).getLmsUrl());
		// Only one request more: the record answered at start is gone, and the one with no url is
		// still skipped.
		assertEquals(3, server.requests.size());
	}

	private LMSDTO lms(String url) {
		LMSDTO dto = new LMSDTO();
		dto.setSiteId("site1");
		dto.setUserId("user1");
		dto.setCourseId("c1");
		dto.setLectureId("l1");
		dto.setLmsUrl(url);
		dto.setPlayMode("END");
		return dto;
	}

	private List<LMSDTO> stored() {
		List<LMSDTO> list = new ArrayList<>();
		new LMSProvider(app).get(null, list::addAll);
		return list;
	}

	/** A downloaded lecture, as DownloadService4 stores it: its file, and its rows in contents.db. */
	private File seed(String siteID, String courseID, String lectureID, int isCert, long certEndTime, String drmURL) throws Exception {
		ZoneDownloadData data = new ZoneDownloadData();
		data.siteID = siteID;
		data.siteName = "사이트 " + siteID;
		data.userID = "user1";
		data.courseID = courseID;
		data.courseName = "과정 " + courseID;
		data.teacherName = "김선생";
		data.lectureID = lectureID;
		data.lectureName = "강의 " + lectureID;
		// fileName holds the download url, not a file name.
		data.fileName = "http://127.0.0.1:" + port + "/download/lecture1.mp4";
		data.videoQuality = "L";
		data.isCert = (byte) isCert;
		data.certEndTime = certEndTime;
		data.drmURL = drmURL;
		// The name follows the service's rule, lecture id and quality, so lookups by path match.
		File file = new File(ContentFileManager.getInstance(app).makeSubDirectory(siteID, "user1", courseID), lectureID + "_L.mp4");
		Files.write(file.toPath(), lecture1);
		data.filePath = file.getPath();
		data.fileSize = file.length();
		// addFileInfo must return a row id above 0.
		assertTrue(ContentsDatabaseImpl.getInstance(app).addFileInfo(data) > 0);
		return file;
	}

	/** MainActivity on its download tab, then the box tab of the bottom bar. */
	private ActivityController<MainActivity> openBox() {
		// Opened through the download-working link, then switched to the box tab.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("zoneplayer://download-working"));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main.get().findViewById(R.id.iv_box).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** From the box's site list: the first site, then its first course. */
	private static RecyclerView openLectures(MainActivity main) throws Exception {
		RecyclerView sites = main.findViewById(R.id.rv_site);
		row(sites, 0).findViewById(R.id.row_site).performClick();
		RecyclerView courses = await(() -> (RecyclerView) main.findViewById(R.id.rv_course));
		row(courses, 0).findViewById(R.id.row_course).performClick();
		return await(() -> {
			RecyclerView lectures = main.findViewById(R.id.rv_lecture);
			return lectures != null && lectures.getChildCount() > 0 ? lectures : null;
		});
	}

	/** The row at position of the list, scrolled into view. */
	private static View row(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition is null for rows not laid out, so the row is scrolled
		// in first.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static List<String> texts(RecyclerView list, int id) {
		List<String> texts = new ArrayList<>();
		// Only laid-out children count, so rows off screen are left out.
		for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id).toString());
		return texts;
	}

	private static String dialogMessage(MainActivity main) {
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("download-dialog");
		// Null until the fragment and its dialog exist; await retries until then.
		if (dialog == null || dialog.getDialog() == null) return null;
		return text(dialog.getDialog().getWindow().getDecorView(), kr.ixtevio.lib.zoneplayer.R.id.tv_message).toString();
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	/** Answers the app's dialog on screen: 1 the right (yes/ok) button, -1 the left one. */
	private static void answer(MainActivity main, int button) throws Exception {
		// Every dialog of the download screens uses the tag "download-dialog".
		DialogFragment dialog = await(() -> (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("download-dialog"));
		await(() -> dialog.getDialog());
		dialog.getDialog().findViewById(button == 1 ? kr.ixtevio.lib.zoneplayer.R.id.tv_button_1 : kr.ixtevio.lib.zoneplayer.R.id.tv_button_0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity openLink(String json) throws Exception {
		return Robolectric.buildActivity(MainActivity.class, follow(json)).setup().get();
	}

	/** A download link as a web page opens it: DownloadRequestActivity, and the intent it starts. */
	private Intent follow(String json) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("zoneplayer://download?info-url=http://127.0.0.1:" + port + "/download/" + json + "&data=x"));
		// DownloadRequestActivity is what the link opens; the activity it starts is what
		// MainActivity receives.
		Robolectric.buildActivity(DownloadRequestActivity.class, link).setup();
		return await(() -> shadowOf(app).getNextStartedActivity());
	}

	private static <T> T await(Supplier<T> condition) throws InterruptedException {
		// 400 rounds of 100 ms looper time and 20 ms real sleep: about 40 s of looper time and 8 s
		// of wall time.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = condition.get();
			if (value != null) return value;
			Thread.sleep(20);
		}
		fail("timed out");
		// Never reached, since fail throws; this line is only there for the compiler.
		return null;
	}
}
