package kr.ixtevio.zoneplayer2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The host's part under Robolectric: Android creates FirebaseInitProvider before Application.onCreate,
 * Robolectric does not, so the Firebase app is initialised here first, then the real application starts.
 * Likewise TedPermission's provider (which keeps the Context that TedPermission.create() reads) is created here.
 * With -Dstart.state=DIR (the start) the app's data folder is restored from DIR first, as a device keeps it,
 * the permissions allowed in an earlier run (DIR.permissions) are granted again, and the external files
 * (downloads) live in DIR.external, a path that stays the same between runs as on a device.
 */
public class HostZonePlayerApplication extends ZonePlayerApplication {
	@Override
	public void onCreate() {
		String state = System.getProperty("start.state");
		if (state != null) {
			// The data folder is restored before anything else starts, so Firebase, TedPermission
			// and the app's own onCreate all read what the earlier run left.
			copy(new File(state).toPath(), getDataDir().toPath());
			grantSaved(new File(state + ".permissions").toPath());
			ShadowEnvironment.setExternalStoragePublicDirectory(new File(state + ".external").getAbsoluteFile().toPath());
		}
		FirebaseApp.initializeApp(this);
		ProviderInfo tedPermission = new ProviderInfo();
		tedPermission.authority = getPackageName() + ".tedpermissionprovider";
		new TedPermissionProvider().attachInfo(this, tedPermission);
		// The real application starts last, once Firebase, TedPermission's provider, the data and
		// the permissions are in place.
		super.onCreate();
	}

	/**
	 * Called when a run ends. Without start.state it does nothing.
	 */
	static void saveState(Context context) {
		String state = System.getProperty("start.state");
		if (state == null) return;
		copy(context.getDataDir().toPath(), new File(state).toPath());
		// The permissions the user allowed, which a device keeps outside the app's folder.
		List<String> granted = new ArrayList<>();
		try {
			String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			for (String p : requested) {
				if (context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) granted.add(p);
			}
			// One permission name per line, read back line by line by grantSaved. An empty list
			// writes an empty file, which grants nothing.
			Files.write(new File(state + ".permissions").toPath(), granted);
		} catch (PackageManager.NameNotFoundException | IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void grantSaved(Path file) {
		// On the first run there is no file, so nothing is granted.
		if (!Files.isRegularFile(file)) return;
		try {
			Shadows.shadowOf(this).grantPermissions(Files.readAllLines(file).toArray(new String[0]));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void copy(Path from, Path to) {
		// Without a source folder (the first run) nothing is copied. Otherwise files are merged
		// into the target: same-named files are replaced and files only in the target stay.
		if (!Files.isDirectory(from)) return;
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// The walk yields the source folder itself first, which resolves to the target
				// folder, so directories are created before the files in them.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
