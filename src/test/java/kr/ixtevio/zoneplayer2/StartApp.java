package kr.ixtevio.zoneplayer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.SiteServer;

/**
 * The start: runs the app under Robolectric as Android would. Not part of the default test run:
 *   mvn -q test -Dtest=StartApp -Dstart.dir=FOLDER [-Dstart.uri=URI] [-Dstart.tap=TEXT,TEXT] [-Dstart.seconds=N]
 * Serves FOLDER through the site's server stand-in, launches the MAIN/LAUNCHER activity (or a VIEW intent
 * for URI, as a link in a web page does), follows the activities it starts, and for each prints its class
 * and visible texts (for a WebView, which draws nothing here: its page's address and text) and writes a
 * screenshot under target/start/. Each TEXT of start.tap is clicked in turn in the screen on top. A permission
 * request is allowed, as a user would. The app's data folder (and the permissions granted) are kept in
 * target/start-state between runs (as on a device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final List<Activity> shown = new ArrayList<>();
	private int shot;

	@Test
	public void start() throws Exception {
		SiteServer server = new SiteServer(new File(System.getProperty("start.dir", "example/site")), 8080);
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
		if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
			allow(intent);
			return;
		}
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

	/** The system's permission dialog: the user allows what the activity on top asked for. */
	private void allow(Intent request) {
		String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		System.out.println("[start] permissions allowed: " + String.join(", ", names));
		for (int i = shown.size() - 1; i >= 0; i--) {
			Activity a = shown.get(i);
			ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
			if (a.isFinishing() || asked == null || !Arrays.equals(asked.requestedPermissions, names)) continue;
			int[] results = new int[names.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			a.onRequestPermissionsResult(asked.requestCode, names, results);
			return;
		}
	}

	private void tap(String text) {
		for (int i = shown.size() - 1; i >= 0; i--) {
			Activity a = shown.get(i);
			if (a.isFinishing()) continue;
			View v = find(a.getWindow().getDecorView(), text);
			System.out.println("[start] tap \"" + text + "\" in " + a.getClass().getSimpleName() + (v == null ? ": not found" : ""));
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
		View root = a.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("[start] screenshot " + png);
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) return;
		if (v instanceof WebView) texts.add(page(shadowOf((WebView) v).getLastLoadedUrl()));
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	/** Robolectric's WebView draws nothing: the start names the page it loaded and the page's text (fetched again). */
	private static String page(String url) {
		String text = "";
		if (url != null && url.startsWith("http")) {
			try (InputStream in = new URL(url).openStream()) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
						.replaceAll("(?s)<head>.*</head>|<[^>]*>", " ").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
			} catch (IOException e) {
				text = e.toString();
			}
		}
		return "[web " + url + "] " + text;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(50);
		} catch (InterruptedException ignored) {
		}
	}
}
