package kr.ixtevio.zoneplayer2;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The host's part under Robolectric: Android creates FirebaseInitProvider before Application.onCreate,
 * Robolectric does not, so the Firebase app is initialised here first, then the real application starts.
 * With -Dstart.state=DIR (the start) the app's data folder is restored from DIR first, as a device keeps it.
 */
public class HostZonePlayerApplication extends ZonePlayerApplication {
	@Override
	public void onCreate() {
		String state = System.getProperty("start.state");
		if (state != null) copy(new File(state).toPath(), getDataDir().toPath());
		FirebaseApp.initializeApp(this);
		super.onCreate();
	}

	static void saveState(Context context) {
		String state = System.getProperty("start.state");
		if (state != null) copy(context.getDataDir().toPath(), new File(state).toPath());
	}

	private static void copy(Path from, Path to) {
		if (!Files.isDirectory(from)) return;
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
