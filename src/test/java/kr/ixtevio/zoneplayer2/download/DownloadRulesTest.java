package kr.ixtevio.zoneplayer2.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import stubs.SiteServer;

/** The rules the download jobs rest on: the info JSON, duplicates, the queue order, the stored request. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private SiteServer server;
	private int port;
	private final List<String> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
				Manifest.permission.READ_MEDIA_AUDIO);
		File site = tmp.newFolder("site");
		for (String name : new String[]{"refused.json", "parse.json"}) {
			try (InputStream in = getClass().getResourceAsStream("/download/" + name)) {
				Files.write(new File(site, name).toPath(), in.readAllBytes());
			}
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new SiteServer(site, port);
		DownloadJobsTest.resetStatics();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		DownloadJobsTest.resetStatics();
	}

	@SuppressWarnings("unchecked")
	private List<ZoneDownloadReqData> parse(String json) {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("zoneplayer://download?info-url=http://127.0.0.1:" + port + "/" + json + "&data=x"));
		return (List<ZoneDownloadReqData>) IntentDataParser.instance(app, link, new IntentDataParserListener() {
			@Override
			public void onParseFail(int errorCode) {
				messages.add(String.valueOf(errorCode));
			}

			@Override
			public void onParseMessage(int errorCode, String message) {
				messages.add(errorCode + " " + message);
			}
		}).parseIntentData();
	}

	/** The info JSON's code "0" refuses the request with the server's message. */
	@Test
	public void refusedInfoReportsServerMessage() {
		assertNull(parse("refused.json"));
		assertEquals(List.of("1 로그인이 필요합니다."), messages);
	}

	/**
	 * The body and then each content are URL-decoded; a content without a lecture id or is-cert is left out
	 * with a message; fields not given take their defaults.
	 */
	@Test
	public void infoContentsAreDecodedCheckedAndDefaulted() {
		List<ZoneDownloadReqData> list = parse("parse.json");
		assertEquals(List.of("-1003 no lecture id", "-1003 no is-cert"), messages);
		assertEquals(2, list.size());

		ZoneDownloadReqData first = list.get(0);
		assertEquals("테스트 사이트", first.siteName);
		assertEquals("과정", first.courseName);
		assertEquals("50% 달성", first.lectureName);
		assertEquals(0, first.isCert);
		assertEquals(1767225600L, first.certEndTime);
		assertEquals(0L, first.certStartTime);
		assertEquals("L", first.videoQuality);
		assertEquals("일반", first.videoQualityName);
		assertEquals("", first.userKey);
		assertEquals("http://127.0.0.1/done", first.downURL);
		assertEquals("http://127.0.0.1/ko.vtt", first.arrayListSubtitles.get(0).subtitlesURL);

		ZoneDownloadReqData last = list.get(1);
		assertEquals("l4", last.lectureID);
		assertEquals(2, last.isCert);
		assertEquals("H", last.videoQuality);
		assertEquals("고화질", last.videoQualityName);
		assertEquals("k", last.userKey);
		assertEquals("e", last.etcInfo);
		assertEquals("2026-12-01", last.publishedDate);
		assertEquals("", last.downURL);
	}

	/** A lecture is a duplicate when queued or downloaded for the same site, user, course and lecture. */
	@Test
	public void duplicatesAreQueuedOrDownloadedLecturesOfTheSameUser() {
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		db.addDownloadReqInfo(request("l1", 0), 1, 1, 0);
		ZoneDownloadReqData downloaded = request("l2", 0);
		downloaded.filePath = "/x/l2_L.mp4";
		db.addFileInfo(downloaded);

		assertTrue(db.existDownloadReqInfo(request("l1", 0)));
		assertTrue(db.existFileByDownloadReq(request("l2", 0)));
		ZoneDownloadReqData otherUser = request("l1", 0);
		otherUser.userID = "user2";
		assertFalse(db.existDownloadReqInfo(otherUser));
		assertFalse(db.existDownloadReqInfo(request("l2", 0)));
		assertFalse(db.existFileByDownloadReq(request("l1", 0)));
	}

	/**
	 * The queue is listed by its order; leaving the download screen drops finished rows and stores the
	 * order as it is shown, and a new request goes after the highest id.
	 */
	@Test
	public void queueKeepsItsOrderAndDropsFinishedRows() throws Exception {
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		db.addDownloadReqInfo(request("l1", 0), 1, 7, 0);
		db.addDownloadReqInfo(request("l2", 3), 2, 5, 0);
		db.addDownloadReqInfo(request("l3", 1), 3, 6, 0);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("zoneplayer://download-working"))).setup();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout rows = main.get().findViewById(R.id.layout_download);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_lecture_seq_name)).getText().toString());
		}
		assertEquals(List.of("강의 l2", "강의 l3", "강의 l1"), shown);

		main.get().findViewById(R.id.iv_box).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> stored = new ArrayList<>();
		for (ZoneDownloadReqData r : db.getDownloadReqInfo()) stored.add(r.lectureID + ":" + r.downloadID + ":" + r.downloadIndex);
		assertEquals(List.of("l3:3:0", "l1:1:1"), stored);
		assertEquals(3, db.getLastIndexDownloadReq());
	}

	/** Every reader of a stored request gives back its download size and published date. */
	@Test
	public void storedRequestKeepsDownloadSizeAndPublishedDate() {
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		ZoneDownloadReqData req = request("l1", 2);
		req.downloadSize = 2048;
		req.fileSize = 5000;
		req.publishedDate = "2026-12-01";
		req.alertPlay = "Y";
		db.addDownloadReqInfo(req, 1, 1, 0);

		List<ZoneDownloadReqData> read = new ArrayList<>(db.getDownloadReqInfo());
		read.addAll(db.getDownloadReqInfo("site1", "c1"));
		read.addAll(db.getDownloadReqInfo("site1", "c1", "l1"));
		read.addAll(db.getAllDownloadReqInfo());
		assertEquals(4, read.size());
		for (ZoneDownloadReqData r : read) {
			assertEquals(2048, r.downloadSize);
			assertEquals(5000, r.fileSize);
			assertEquals("2026-12-01", r.publishedDate);
			assertEquals("Y", r.alertPlay);
		}
	}

	/** A downloaded lecture's published date is read back under its column name published_date. */
	@Test
	public void downloadedFileKeepsPublishedDate() {
		ContentsDatabaseImpl db = ContentsDatabaseImpl.getInstance(app);
		ZoneDownloadReqData file = request("l1", 3);
		file.filePath = "/x/l1_L.mp4";
		file.publishedDate = "2026-12-01";
		int fileID = db.addFileInfo(file);

		assertEquals("2026-12-01", db.getFileInfoDetail(fileID).publishedDate);
		assertEquals("2026-12-01", db.getFileInfoByCourseID("site1", "user1", "c1").get(0).publishedDate);
		ArrayList<ZoneDownloadData> lectures = db.getAllFileInfoDetail("site1", "c1", false);
		assertEquals("2026-12-01", lectures.get(0).publishedDate);
	}

	private static ZoneDownloadReqData request(String lectureID, int result) {
		ZoneDownloadReqData req = new ZoneDownloadReqData();
		req.siteID = "site1";
		req.siteName = "사이트";
		req.userID = "user1";
		req.courseID = "c1";
		req.courseName = "과정";
		req.lectureID = lectureID;
		req.lectureName = "강의 " + lectureID;
		req.fileName = "http://127.0.0.1/" + lectureID + ".mp4";
		req.videoQuality = "L";
		req.downloadResult = result;
		return req;
	}
}
