package kr.ixtevio.zoneplayer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import stubs.SiteServer;

/**
 * The start: runs the app under Robolectric as Android would. Not part of the default test run:
 *   mvn -q test -Dtest=StartApp -Dstart.dir=FOLDER [-Dstart.uri=URI] [-Dstart.tap=TEXT,TEXT] [-Dstart.seconds=N]
 *       [-Dstart.running=PROCESS,PROCESS] [-Dstart.offline=true]
 * Serves FOLDER through the site's server stand-in (on 127.0.0.1 and, for streaming media, 127.0.0.2),
 * launches the MAIN/LAUNCHER activity (or a VIEW intent for URI, as a link in a web page does), follows the
 * activities and services it starts (a running activity comes back for a CLEAR_TOP|SINGLE_TOP intent), and for
 * each activity and the home screen's overlay windows prints its class and visible texts (for a WebView,
 * which draws nothing here: its page's address and text) and writes a screenshot under target/start/; toasts
 * are printed too. Each TEXT of start.tap is clicked in turn in the screen on top; BACK presses the back
 * button, SCREEN touches the middle of the screen, long:TEXT long-clicks, type:TEXT types TEXT into the text
 * field of the dialog on top, wait:N waits N seconds. A permission
 * request and the overlay permission page are allowed, as a user would. start.running names app processes
 * that run on the device; start.offline turns the device's network off (airplane mode). The app's data
 * folder, its external files and the permissions granted are kept beside start.state between runs (as on a device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Activities in launch order. Finished ones stay listed; top() skips them.
	 */
	private final List<Activity> shown = new ArrayList<>();
	/**
	 * Added together with shown, so the same index names the same activity. bringBack relies on
	 * this order to finish the ones above.
	 */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	/**
	 * Only services created here for a start command. Bound instances are Robolectric's own.
	 */
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * shot numbers screenshots so their names sort in order. toasts counts the toasts already
	 * printed. startId grows with each start command across all services.
	 */
	private int shot, toasts, startId;
	/**
	 * 0 means no deadline has been set yet for the current tap.
	 */
	private long waitUntil;

	@Test
	public void start() throws Exception {
		File dir = new File(System.getProperty("start.dir", "example/site"));
		// With the network off (airplane mode) no request reaches the site.
		boolean offline = Boolean.getBoolean("start.offline");
		// Both addresses serve the same folder on port 8080. Offline, no server starts, so the
		// finally block stops nothing.
		List<SiteServer> servers = offline ? List.of()
				: List.of(new SiteServer(dir, "127.0.0.1", 8080), new SiteServer(dir, "127.0.0.2", 8080));
		// The host's part for bound services: binding creates the app's service and hands over its binder.
		System.setProperty("robolectric.bindRealServices", "true");
		Application app = RuntimeEnvironment.getApplication();
		if (offline) {
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			ShadowSettings.setAirplaneMode(true);
			System.out.println("[start] the device's network is off (airplane mode)");
		}
		String running = System.getProperty("start.running", "");
		if (!running.isEmpty()) {
			List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
			// The app's own process is listed with its real pid; the named ones get pid 0.
			processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null));
			for (String name : running.split(",")) processes.add(new ActivityManager.RunningAppProcessInfo(name, 0, null));
			shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
		}
		try {
			String uri = System.getProperty("start.uri");
			// Media is described before the first activity opens, so a player it starts already
			// finds its sources.
			describeMedia(dir);
			Intent intent = uri == null || uri.isEmpty()
					? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
					: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			open(intent);
			// Wall-clock time, not looper time: 20 seconds means 20000 ms of real running.
			long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.seconds", "20"));
			List<String> taps = new ArrayList<>(List.of(System.getProperty("start.tap", "").split(",")));
			// Splitting an empty property gives one empty word; removing it means no taps.
			taps.removeIf(String::isEmpty);
			while (System.currentTimeMillis() < end) {
				idle(500);
				reportToasts();
				for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) runService(s);
				for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) stopService(s);
				// A started activity comes before any tap, so a tap waits until no activity is
				// pending.
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null) {
					open(next);
				} else if (!taps.isEmpty()) {
					// a text not shown yet is waited for (10 s), as a user waits for the screen; wait:N waits N seconds
					String word = taps.get(0);
					boolean pause = word.startsWith("wait:");
					// Set once per word: "wait:3" gives 3000 ms, any other word 10000 ms to
					// appear.
					if (waitUntil == 0) waitUntil = System.currentTimeMillis() + 1000L * (pause ? Long.parseLong(word.substring(5)) : 10);
					// A wait word never taps; it ends only when its deadline passes.
					boolean done = !pause && tap(word);
					if (done || System.currentTimeMillis() > waitUntil) {
						if (!done && !pause) System.out.println("[start] tap \"" + word + "\": not found");
						taps.remove(0);
						waitUntil = 0;
					}
					if (done) {
						// what the tap brought up, before it goes (a snackbar, a seek)
						idle(300);
						reportToasts();
						if (top() != null) report(top());
						reportWindows();
					}
				}
			}
			for (Activity a : shown) {
				if (!a.isFinishing()) report(a);
			}
			reportWindows();
			reportToasts();
		} finally {
			// State is saved even when the run throws, so the next run starts from what this one
			// left.
			HostZonePlayerApplication.saveState(app);
			servers.forEach(SiteServer::stop);
		}
	}

	private void open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// Android asks for permissions through this action. It is answered as the user's "allow"
		// instead of opening an activity.
		if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
			allow(intent);
			return;
		}
		if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
			allowOverlay(intent);
			return;
		}
		// An implicit intent is resolved to a component first, because bringBack and the class
		// lookup need one.
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				if (intent.hasCategory(Intent.CATEGORY_HOME)) {
					home();
					return;
				}
				System.out.println("[start] no activity for " + intent);
				return;
			}
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		if (bringBack(intent)) return;
		try {
			// A class not on this classpath belongs to another app.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			Activity activity = controller.get();
			shown.add(activity);
			controllers.add(controller);
			// Surfaces are created after setup has laid the window out, so the callbacks get real
			// sizes.
			createSurfaces(activity.getWindow().getDecorView());
			idle(1500);
			report(activity);
			reportWindows();
		} catch (ClassNotFoundException e) {
			System.out.println("[start] outside the app: " + intent);
		}
	}

	/**
	 * Android's task: a CLEAR_TOP|SINGLE_TOP intent for an activity that runs finishes the ones above it and
	 * hands it the intent, bringing it to the front.
	 */
	private boolean bringBack(Intent intent) {
		int both = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Both flags are needed; either one alone opens a new instance.
		if ((intent.getFlags() & both) != both) return false;
		// Searched from the top, so the newest running instance is the one brought back.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = controllers.get(i);
			if (c.get().isFinishing() || !c.get().getClass().getName().equals(intent.getComponent().getClassName())) continue;
			// The ones above are only marked finishing; they stay in the lists and top() skips
			// them.
			for (int j = i + 1; j < controllers.size(); j++) controllers.get(j).get().finish();
			System.out.println("[start] back to the running " + c.get().getClass().getSimpleName());
			c.newIntent(intent);
			// An activity stopped by home() is started and resumed again. One still started only
			// gets the intent.
			if (!((LifecycleOwner) c.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) c.restart().start().resume();
			idle(1500);
			report(c.get());
			reportWindows();
			return true;
		}
		return false;
	}

	/** The system's permission dialog: the user allows what the activity on top asked for. */
	private void allow(Intent request) {
		String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		System.out.println("[start] permissions allowed: " + String.join(", ", names));
		for (int i = shown.size() - 1; i >= 0; i--) {
			Activity a = shown.get(i);
			ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
			// Only the newest running activity whose last request named exactly these permissions,
			// in this order, gets the result. If none matches, the grant alone stands.
			if (a.isFinishing() || asked == null || !Arrays.equals(asked.requestedPermissions, names)) continue;
			int[] results = new int[names.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			a.onRequestPermissionsResult(asked.requestCode, names, results);
			return;
		}
	}

	/** The system's overlay permission page: the user allows drawing over other apps and goes back to the asking activity. */
	private void allowOverlay(Intent request) {
		// Allowed before the result is delivered, so the activity sees the permission when it
		// checks in onActivityResult.
		ShadowSettings.setCanDrawOverlays(true);
		System.out.println("[start] overlay permission allowed");
		Activity top = top();
		try {
			// The settings page returns no result of its own, hence RESULT_CANCELED; the activity
			// checks the permission itself.
			if (top != null) shadowOf(top).receiveResult(request, Activity.RESULT_CANCELED, null);
		} catch (RuntimeException noResultAsked) {
			// the activity on top started the page without asking for a result
		}
	}

	/** The system runs a started service: the running instance (one the app has bound) or a new one gets the start command. */
	private void runService(Intent intent) throws ClassNotFoundException {
		ComponentName name = intent.getComponent();
		Service service = boundService(name);
		if (service == null) {
			if (!services.containsKey(name)) {
				// Created once per component. Later start commands reach the same instance until
				// it is stopped.
				services.put(name, Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create());
			}
			service = services.get(name).get();
		}
		System.out.println("[start] service started: " + name.getClassName());
		// Start ids run 1, 2, 3 and so on across all services.
		service.onStartCommand(intent, 0, ++startId);
	}

	private void stopService(Intent intent) {
		// Only services created here are destroyed; a bound instance stays.
		ServiceController<? extends Service> controller = services.remove(intent.getComponent());
		if (controller != null) controller.destroy();
	}

	/** The instance Robolectric created when the app bound the service (robolectric.bindRealServices), if it runs. */
	private static Service boundService(ComponentName name) {
		// Robolectric's private fields are read by name, so this depends on how it stores bound
		// service records.
		Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
		Object record = ((Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(name);
		return record == null ? null : ReflectionHelpers.getField(record, "service");
	}

	/** The host's part: Android creates the surface of each shown SurfaceView once it is laid out; Robolectric does not. */
	private static void createSurfaces(View v) {
		if (v instanceof SurfaceView && v.isShown()) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			// Iterates over a copy, so a callback that removes itself does not disturb the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) createSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/**
	 * The host's part: under Robolectric android.media.MediaPlayer plays only sources the host has described.
	 * Each MP4 file the site serves is described with its length (its mvhd box).
	 */
	private static void describeMedia(File dir) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// The match is case-sensitive: ".MP4" files are not described.
				if (!p.toString().endsWith(".mp4")) continue;
				for (String host : new String[]{"127.0.0.1", "127.0.0.2"}) {
					String url = "http://" + host + ":8080/" + dir.toPath().relativize(p).toString().replace(File.separatorChar, '/');
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), Map.of("player", "zoneplayer")),
							new ShadowMediaPlayer.MediaInfo(mp4Millis(p), 0));
				}
			}
		}
	}

	private static int mp4Millis(Path p) throws IOException {
		byte[] b = Files.readAllBytes(p);
		// The box type follows its 4-byte size, hence the start at 4. The bound leaves room for
		// the fields read after it.
		for (int i = 4; i + 32 < b.length; i++) {
			if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
				ByteBuffer box = ByteBuffer.wrap(b, i + 4, b.length - i - 4);
				// Version 1 stores times and the duration in 64 bits, version 0 in 32.
				boolean v1 = box.get() == 1;
				// Skips the 3 flag bytes, then the creation and modification times: 8 bytes each
				// in version 1, 4 each in version 0.
				box.position(box.position() + 3 + (v1 ? 16 : 8));
				long timescale = box.getInt() & 0xffffffffL;
				long duration = v1 ? box.getLong() : box.getInt() & 0xffffffffL;
				// For example, timescale 600 and duration 54000 give 90000 ms.
				return (int) (duration * 1000 / timescale);
			}
		}
		// A file without an mvhd box is described as 0 ms long.
		return 0;
	}

	/** The home screen comes to the front: the app's shown activities go to the background, as Android stops them, and its windows stay. */
	private void home() {
		System.out.println("[start] home screen: the app goes to the background");
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get().isFinishing() || !(c.get() instanceof LifecycleOwner)) continue;
			// Only resumed activities are paused and stopped; finishing ones are left alone.
			if (((LifecycleOwner) c.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) c.pause().stop();
		}
		// what the app shows over the home screen (the popup player)
		idle(1500);
		reportWindows();
	}

	/** A notification's buttons are tapped in the notification shade. */
	private boolean tapNotification(String text) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (notification.actions == null) continue;
			for (Notification.Action action : notification.actions) {
				if (!text.contentEquals(action.title)) continue;
				System.out.println("[start] tap \"" + text + "\" in a notification");
				try {
					// Whatever the action starts is picked up by the main loop in its next turn.
					action.actionIntent.send();
				} catch (PendingIntent.CanceledException e) {
					throw new RuntimeException(e);
				}
				return true;
			}
		}
		return false;
	}

	/** The windows over the activity: a dialog, a popup window, and the windows the app adds itself (the popup player). */
	private static List<View> windows() {
		List<View> roots = new ArrayList<>();
		// Only the latest dialog and popup are seen; ones shown beneath them are not listed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) roots.add(popup.getContentView().getRootView());
		WindowManager manager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
			// Of the views the app adds itself, only overlay windows count.
			if (v.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) roots.add(v);
		}
		// The order is dialog, popup, then overlays. tap() treats the first as the window on top.
		return roots;
	}

	/** Prints and shoots the dialog or popup window shown over the activity, and lists the posted notifications. */
	private void reportWindows() {
		for (View root : windows()) {
			List<String> texts = new ArrayList<>();
			collect(root, texts);
			System.out.println("[start] window " + texts);
			shoot(root, "window");
		}
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			List<String> texts = new ArrayList<>();
			CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
			if (title != null) texts.add(title.toString());
			if (notification.actions != null) {
				for (Notification.Action action : notification.actions) texts.add("[" + action.title + "]");
			}
			System.out.println("[start] notification " + notification.getChannelId() + " " + texts);
		}
	}

	private Activity top() {
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (!shown.get(i).isFinishing()) return shown.get(i);
		}
		return null;
	}

	private boolean tap(String word) {
		Activity top = top();
		View screen = top == null ? null : top.getWindow().getDecorView();
		List<View> windows = windows();
		if ("BACK".equals(word)) {
			// the device's back button goes to the window on top that takes keys: a dialog or focusable popup, else the activity
			View root = screen;
			for (View w : windows) {
				// With no activity, the first window is taken as it is. Otherwise the first window
				// that is not FLAG_NOT_FOCUSABLE is used.
				if (root == null || w.getLayoutParams() instanceof WindowManager.LayoutParams
						&& (((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
					root = w;
					break;
				}
			}
			if (root == null) return false;
			System.out.println("[start] back");
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return true;
		}
		if ("SCREEN".equals(word) && screen != null) {
			// a touch in the middle of the screen, as a user shows a player's controls
			long now = SystemClock.uptimeMillis();
			System.out.println("[start] touch the screen");
			// Cleared before touching, so a faded-out control does not take the touch.
			endHiddenAnimations(screen);
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
			return true;
		}
		if (word.startsWith("type:")) {
			// Only the first window, the dialog when one shows, is searched for a text field.
			EditText field = windows.isEmpty() ? null : first(windows.get(0), EditText.class);
			if (field == null) return false;
			System.out.println("[start] type \"" + word.substring(5) + "\"");
			field.setText(word.substring(5));
			return true;
		}
		boolean longPress = word.startsWith("long:");
		String text = longPress ? word.substring(5) : word;
		List<View> roots = new ArrayList<>(windows);
		if (screen != null) roots.add(screen);
		// Windows come before the activity, so a text in a dialog wins over the same text beneath
		// it.
		for (View root : roots) {
			// Notifications are searched only once no window has the text, and only while an
			// activity is shown.
			if (root == screen && tapNotification(text)) return true;
			View v = find(root, text);
			if (v == null) continue;
			System.out.println("[start] " + (longPress ? "long press" : "tap") + " \"" + text + "\" in "
					+ (root == screen ? top.getClass().getSimpleName() : "a window"));
			if (longPress) {
				while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
				v.performLongClick();
			} else {
				click(v);
			}
			return true;
		}
		return false;
	}

	/**
	 * The host's part: on a device a hidden view's fade-out ends when it is drawn and its animation is cleared, so
	 * touches no longer reach it; here nothing draws, so the animations of views no longer visible are ended.
	 */
	private static void endHiddenAnimations(View v) {
		if (v.getVisibility() != View.VISIBLE && v.getAnimation() != null) v.clearAnimation();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) endHiddenAnimations(((ViewGroup) v).getChildAt(i));
		}
	}

	/**
	 * A tap lands on the clickable view around the text, as a touch would: a row of a list is clicked as the
	 * list's item, and a label beside a switch (in a row that takes no clicks) flips the switch.
	 */
	private static void click(View v) {
		// The switch rule applies only when neither the view nor its row takes clicks.
		if (v.getParent() instanceof ViewGroup && !v.isClickable() && !((ViewGroup) v.getParent()).isClickable()) {
			ViewGroup row = (ViewGroup) v.getParent();
			for (int i = 0; i < row.getChildCount(); i++) {
				if (row.getChildAt(i) instanceof CompoundButton && row.getChildAt(i) != v) {
					row.getChildAt(i).performClick();
					return;
				}
			}
		}
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable()) {
				v.performClick();
				return;
			}
			// Checked after isClickable, so a clickable row handles its own click before the
			// list's item click.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	private static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Toasts the app has shown since the last look. */
	private void reportToasts() {
		List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shownToasts.size(); toasts++) {
			// Robolectric keeps the toast's text in its shadow's private field.
			System.out.println("[start] toast " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
		}
	}

	private static View find(View v, String text) {
		// Only shown views match, by exact text or content description.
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
	}

	private void shoot(View root, String name) {
		// A view not laid out gets no screenshot and uses no number.
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		// For example, "03-MainActivity.png".
		File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("[start] screenshot " + png);
	}

	private static void collect(View v, List<String> texts) {
		// A hidden view and all its children are left out.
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
				// A failed fetch puts the exception's text in the report.
				text = e.toString();
			}
		}
		return "[web " + url + "] " + text;
	}

	private static void idle(long millis) {
		// Advances looper time only; the real 50 ms sleep gives threads off the main looper a
		// moment to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(50);
		} catch (InterruptedException ignored) {
		}
	}
}
