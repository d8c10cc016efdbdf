package kr.ixtevio.zoneplayer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.SiteServer;

/**
 * The start: runs the app under Robolectric as Android would. Not part of the default test run:
 *   mvn -q test -Dtest=StartApp -Dstart.dir=FOLDER [-Dstart.uri=URI] [-Dstart.tap=TEXT,TEXT] [-Dstart.seconds=N]
 * Serves FOLDER through the site's server stand-in, launches the MAIN/LAUNCHER activity (or a VIEW intent
 * for URI, as a link in a web page does), follows the activities it starts, and for each prints its class
 * and visible texts and writes a screenshot under target/start/. Each TEXT of start.tap is clicked in turn
 * in the screen on top. The app's data folder is kept in target/start-state between runs (as on a device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final List<Activity> shown = new ArrayList<>();
	private int shot;

	@Test
	public void start() throws Exception {
		SiteServer server = new SiteServer(new File(System.getProperty("start.dir", "example/site")), 8080);
		// The host's part for bound services: binding creates the app's service and hands over its binder.
		System.setProperty("robolectric.bindRealServices", "true");
		Application app = RuntimeEnvironment.getApplication();
		try {
			String uri = System.getProperty("start.uri");
			Intent intent = uri == null || uri.isEmpty()
					? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
					: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			open(intent);
			long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.seconds", "20"));
			List<String> taps = new ArrayList<>(List.of(System.getProperty("start.tap", "").split(",")));
			taps.removeIf(String::isEmpty);
			while (System.currentTimeMillis() < end) {
				idle(500);
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null) {
					open(next);
				} else if (!taps.isEmpty()) {
					tap(taps.remove(0));
				}
			}
			for (Activity a : shown) {
				if (!a.isFinishing()) report(a);
			}
		} finally {
			HostZonePlayerApplication.saveState(app);
			server.stop();
		}
	}

	private void open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("[start] no activity for " + intent);
				return;
			}
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			shown.add(activity);
			idle(1500);
			report(activity);
		} catch (ClassNotFoundException e) {
			System.out.println("[start] outside the app: " + intent);
		}
	}

	private void tap(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View v = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
			if (v == null) continue;
			System.out.println("[start] tap \"" + text + "\" in a dialog");
			v.performClick();
			return;
		}
		for (int i = shown.size() - 1; i >= 0; i--) {
			Activity a = shown.get(i);
			if (a.isFinishing()) continue;
			View v = find(a.getWindow().getDecorView(), text);
			System.out.println("[start] tap \"" + text + "\" in " + a.getClass().getSimpleName() + (v == null ? ": not found" : ""));
			// A tap on a text that takes no clicks lands on the clickable row around it, as a touch would.
			while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			if (v != null) v.performClick();
			return;
		}
	}

	private static View find(View v, String text) {
		if (v.isShown() && ((v instanceof TextView && text.contentEquals(((TextView) v).getText()))
				|| text.contentEquals(String.valueOf(v.getContentDescription())))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void report(Activity a) throws RuntimeException {
		List<String> texts = new ArrayList<>();
		collect(a.getWindow().getDecorView(), texts);
		System.out.println("[start] " + a.getClass().getName() + " " + texts);
		shoot(a.getWindow().getDecorView(), a.getClass().getSimpleName());
		// dialogs on top of it have windows of their own
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing() || owner(d.getContext()) != a) continue;
			texts.clear();
			collect(d.getWindow().getDecorView(), texts);
			System.out.println("[start]   dialog " + texts);
			shoot(d.getWindow().getDecorView(), a.getClass().getSimpleName() + "-dialog");
		}
	}

	private static Activity owner(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	private void shoot(View root, String name) {
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("[start] screenshot " + png);
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(50);
		} catch (InterruptedException ignored) {
		}
	}
}
