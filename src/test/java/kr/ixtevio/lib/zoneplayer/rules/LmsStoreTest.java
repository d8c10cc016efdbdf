/*
 * Stores three LMS reports through LMSDBHelper, reads them back through LMSProvider in full and by
 * course id, then deletes one by its row id. Insert returns the new row id. The provider's get
 * must call back before it returns, because list hands back its result right away.
 */
package kr.ixtevio.lib.zoneplayer.rules;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.BaseProvider;
import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.data.LMSProvider;
import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;

/** The LMS store: the player queues reports offline (UserLMSMod), the app lists and re-sends them, then deletes each. */
@RunWith(RobolectricTestRunner.class)
public class LmsStoreTest {

	private static LMSDTO report(String courseId, String lectureId, String extInfo) {
		LMSDTO dto = new LMSDTO();
		// -1 marks a report not yet stored, and the id that insert returns is the row id read back
		// later.
		dto.setLmsID(-1);
		dto.setPlayMode("PLAY");
		dto.setSiteId("site");
		dto.setUserId("user");
		dto.setCourseId(courseId);
		dto.setLectureId(lectureId);
		dto.setLmsUrl("http://127.0.0.1:8080/lms");
		dto.setExtInfo(extInfo);
		dto.setDurationTime(600);
		dto.setCurrentTime(125);
		dto.setRate("1.5");
		return dto;
	}

	private static List<LMSDTO> list(LMSProvider provider, String... courseId) {
		final List<LMSDTO> result = new ArrayList<>();
		BaseProvider.ProviderCallback<LMSDTO> callback = new BaseProvider.ProviderCallback<LMSDTO>() {
			@Override
			public void onResult(List<LMSDTO> data) {
				result.addAll(data);
			}
		};
		// No course id asks for all reports through a null selection, otherwise only the given
		// courses are listed.
		if (courseId.length == 0) {
			provider.get(null, callback);
		} else {
			provider.get(callback, courseId);
		}
		return result;
	}

	@Test
	public void storesListsByCourseAndDeletesByRowId() {
		Context context = RuntimeEnvironment.getApplication();
		// On the fresh test database row ids start at 1 and follow insert order.
		assertEquals(1, LMSDBHelper.with(context).insert(report("C1", "L1", "1강 소개")));
		assertEquals(2, LMSDBHelper.with(context).insert(report("C2", "L9", null)));
		assertEquals(3, LMSDBHelper.with(context).insert(report("C1", "L2", null)));

		LMSProvider provider = new LMSProvider(context);
		assertEquals(3, list(provider).size());
		// Course C1 gives rows 1 and 3 in id order, skipping C2's row 2.
		List<LMSDTO> course = list(provider, "C1");
		assertEquals(2, course.size());
		LMSDTO first = course.get(0);
		assertEquals(1, first.getLmsID());
		assertEquals("L1", first.getLectureId());
		assertEquals("1강 소개", first.getExtInfo());
		assertEquals("http://127.0.0.1:8080/lms", first.getLmsUrl());
		assertEquals(125, first.getCurrentTime());
		assertEquals("1.5", first.getRate());
		assertEquals(3, course.get(1).getLmsID());

		assertEquals(1, provider.delete(first));
		// Deleting the same report again removes 0 rows.
		assertEquals(0, provider.delete(first));
		List<LMSDTO> left = list(provider, "C1");
		assertEquals(1, left.size());
		assertEquals("L2", left.get(0).getLectureId());
		// An unknown course gives no rows.
		assertEquals(0, list(provider, "C3").size());
	}
}
