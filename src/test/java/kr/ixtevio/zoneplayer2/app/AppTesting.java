package kr.ixtevio.zoneplayer2.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import stubs.SiteServer;

/** What the app's tests share: starting MainActivity as Android would, waiting, and clearing the code's static state. */
final class AppTesting {
	/**
	 * Controllers of the activities startMain built, so deliver, recreate and reset can find them
	 * by instance. Emptied by reset.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<>();

	private AppTesting() {
	}

	/** The media permissions the guide asks for, as allowed by the user (MainActivity then asks nothing). */
	static void allowMediaPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
	}

	/**
	 * A null uri is a plain launch. Any other uri arrives as ACTION_VIEW data, as a tapped link
	 * would.
	 */
	static MainActivity startMain(String uri) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (uri != null) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		started.add(controller);
		idle(300);
		return controller.get();
	}

	/** A link opened while MainActivity runs: being singleTask, it gets the link through onNewIntent. */
	static void deliver(MainActivity activity, String uri) {
		for (ActivityController<?> c : started) {
			// An activity not started through startMain matches nothing here and gets nothing.
			if (c.get() == activity) c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
		idle(300);
	}

	/** A configuration change (e.g. rotation): Android destroys MainActivity and makes it again from its saved state. */
	static MainActivity recreate(MainActivity activity) {
		for (ActivityController<?> c : started) {
			if (c.get() == activity) {
				// recreate swaps in a new instance; callers must use the one returned, as the old
				// one is destroyed.
				c.recreate();
				idle(300);
				return (MainActivity) c.get();
			}
		}
		throw new IllegalArgumentException("not started here");
	}

	static Fragment content(MainActivity activity) {
		// Idle first, so pending fragment transactions are committed before the lookup.
		idle(300);
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static void idle(long millis) {
		// This advances the looper clock and runs what falls due in that span; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (background threads and HTTP take real time). */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 100 ms looper time and 50 ms real sleep: about 10 s of looper time and 5 s
		// of wall time. Returns false instead of failing.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean()) return true;
			idle(100);
			Thread.sleep(50);
		}
		return false;
	}

	static View findText(View v, String text) {
		// Whole-text match, searched depth first; the first match wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The site's server stand-in on 8080, where the app's url_api and url_home point (waits while another run holds the port). */
	static SiteServer siteServer() throws IOException, InterruptedException {
		// Up to 61 tries 2 s apart, about two minutes; after that the last BindException is
		// thrown.
		for (int i = 0; ; i++) {
			try {
				return new SiteServer(new File("example/site"), 8080);
			} catch (BindException e) {
				if (i == 60) throw e;
				Thread.sleep(2000);
			}
		}
	}

	/**
	 * Ends the activities a test started (as the user leaving them) and clears what the code keeps in static
	 * fields between starts of one process, which Robolectric keeps between tests.
	 */
	static void reset() throws Exception {
		for (ActivityController<?> c : started) {
			// finish() before destroy, so the activity sees itself as finishing, as when the user
			// leaves it.
			c.get().finish();
			c.pause().stop().destroy();
		}
		started.clear();
		// Statics survive between tests, so they are put back as a fresh process would have them.
		MainActivity.CURRENT_ID = MainActivity.ID_HOME;
		MainActivity.setWebViewState(null);
		clear("kr.ixtevio.zoneplayer2.fragments.HomeFragment", "instance");
		clear("kr.ixtevio.zoneplayer2.fragments.SiteFragment", "instance");
		clear("kr.ixtevio.zoneplayer2.fragments.CourseFragment", "mFragment");
		clear("kr.ixtevio.zoneplayer2.fragments.LectureFragment", "instance");
		clear("kr.ixtevio.zoneplayer2.fragments.DownloadManager6", "instance");
		clear("kr.ixtevio.zoneplayer2.fragments.DownloadManager6", "handler");
		clear("kr.ixtevio.zoneplayer2.widgets.Util", "snackbar");
		clear("kr.ixtevio.lib.zoneplayer.service.database.v4.ContentsDatabase4", "instance");
		clear("kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager", "instance");
	}

	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		// Setting null needs a static field of object type; a primitive field would throw here.
		f.set(null, null);
	}
}
