/*
 * Both tests share startIntro, which builds IntroActivity, runs the main looper and returns the
 * first activity intent it starts. The first test changes nothing beforehand; the second grants
 * the three media permissions and sets the "is-intro" preference first.
 */
package kr.ixtevio.zoneplayer2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import kr.ixtevio.zoneplayer2.utils.PreferenceUtil;

/** Job 1: the start goes from IntroActivity to the guide on a first run, to MainActivity once the guide was done. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Intent startIntro() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(IntroActivity.class).setup();
		// Up to 100 rounds of 100 ms looper time, so IntroActivity has 10 s of simulated time to
		// start something before the test fails.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) return next;
			// Real time also passes between rounds, not only looper time.
			Thread.sleep(50);
		}
		throw new AssertionError("IntroActivity started nothing");
	}

	@Test
	public void firstRunOpensGuide() throws Exception {
		assertEquals(GuideActivity.class.getName(), startIntro().getComponent().getClassName());
	}

	@Test
	public void completedGuideOpensMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The first test grants none of these, so only this test covers the granted case.
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
				Manifest.permission.READ_MEDIA_AUDIO);
		PreferenceUtil.getInstance(app).putBoolean("is-intro", true);
		assertEquals(MainActivity.class.getName(), startIntro().getComponent().getClassName());
	}
}
