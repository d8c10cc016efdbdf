/*
 * Checks the util.Lib helpers, SpeedMod.fixFloat and ConfigurationManager's play rate against
 * worked values. Version checks go through Robolectric's package manager and the emulator check
 * through ShadowBuild. The rate tests run under a German default locale that is restored
 * afterwards.
 */
package kr.ixtevio.lib.zoneplayer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

import kr.ixtevio.lib.zoneplayer.service.player.mod.SpeedMod;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;

/** Rules of util.Lib the jobs lean on: update checks, time and rate texts, the emulator check. */
@RunWith(RobolectricTestRunner.class)
public class LibRulesTest {

	private static boolean lower(String appVersion, String reqVersion) {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the installed app's versionName on the shadow package info, so isLowerReqVersion
		// reads appVersion as the app's own version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = appVersion;
		return Lib.isLowerReqVersion(app, reqVersion);
	}

	/** IntroActivity and the player ask for an update only when the app is older than the server's version. */
	@Test
	public void versionsCompareByNumberAndMissingPartsAreZero() {
		// Missing parts count as 0, so "2.0" equals "2.0.0" and is not lower.
		assertFalse(lower("2.0", "2.0.0"));
		assertTrue(lower("2.0", "2.0.1"));
		assertFalse(lower("2.0", "1.9.9"));
		// Parts compare as numbers: 9 < 10, so 1.9.3 is lower than 1.10, which a text comparison
		// would get wrong.
		assertTrue(lower("1.9.3", "1.10"));
		assertFalse(lower("1.10", "1.9.3"));
	}

	/** The texts of the time views, the seek preview, bookmarks and the lecture list. */
	@Test
	public void timeTextsAsTheViewsShowThem() {
		// 3723004 ms is 1 h 2 min 3.004 s, and the extra 4 ms are dropped.
		assertEquals("1:02:03", Lib.millisToString(3723004));
		assertEquals("- 1:05", "- " + Lib.millisToString(125000 - 60000));
		// 5400 ms rounds down to 5 s, and below a negative value gets its own minus sign.
		assertEquals("+00:05", "+" + Lib.millisToStringWithoutHour(5400));
		assertEquals("-00:05", Lib.millisToStringWithoutHour(-5400));
		// 4503000 ms is 75 min 3 s, and the minutes are not carried into hours.
		assertEquals("75:03", Lib.millisToStringWithoutHour(4503000));
		assertEquals("00:01:30", Lib.getHourTimeFormat(Integer.parseInt("90") * 1000));
		// 3900 s is 65 min, shown as 1 hour and a two-digit 05 minutes, while 720 s and 40 s below
		// each show a single unit.
		assertEquals("1시간 05분", Lib.millisToText(3900 * 1000L));
		assertEquals("12분", Lib.millisToText(720 * 1000L));
		assertEquals("40초", Lib.millisToText(40 * 1000L));
	}

	/** Speeds are rounded by formatting and parsing back, which must hold where the decimal mark is a comma. */
	@Test
	public void ratesReadBackUnderACommaLocale() {
		Locale saved = Locale.getDefault();
		// Under Locale.GERMANY the default decimal mark is a comma, and each value below must
		// still come back as the same float or be written with a dot.
		Locale.setDefault(Locale.GERMANY);
		try {
			// 1.1f + 0.1f is not exactly 1.2f in float arithmetic, so fixFloat must return exactly
			// 1.2f (delta 0).
			assertEquals(1.2f, SpeedMod.fixFloat(1.1f + 0.1f), 0f);
			ConfigurationManager.setPlayRate(RuntimeEnvironment.getApplication(), 1.5f);
			assertEquals(1.5f, ConfigurationManager.getPlayRate(RuntimeEnvironment.getApplication()), 0f);
			assertEquals("X 1.5", "X " + Lib.formatRateString(1.5f));
			// Rounded to two decimals: 37.456 becomes 37.46.
			assertEquals(37.46f, Lib.formatFloat(37.456f), 0f);
		} finally {
			Locale.setDefault(saved);
		}
	}

	private static void build(String fingerprint, String model, String manufacturer, String hardware, String product,
			String brand, String device) {
		ShadowBuild.setFingerprint(fingerprint);
		ShadowBuild.setModel(model);
		ShadowBuild.setManufacturer(manufacturer);
		ShadowBuild.setHardware(hardware);
		ShadowBuild.setProduct(product);
		ShadowBuild.setBrand(brand);
		ShadowBuild.setDevice(device);
	}

	/** CustomPlayer refuses to play when checkVirtual is false. */
	@Test
	public void checkVirtualIsFalseOnEmulatorsAndTrueOnDevices() {
		// Two emulator builds, with hardware ranchu and goldfish, must give false, and two phone
		// builds must give true.
		build("google/sdk_gphone64_arm64/emu64a:14/UE1A.230829.036/10924308:userdebug/dev-keys", "sdk_gphone64_arm64",
				"Google", "ranchu", "sdk_gphone64_arm64", "google", "emu64a");
		assertFalse(Lib.checkVirtual());
		build("generic_x86/sdk_google_phone_x86/generic_x86:7.0/NYC/3965210:userdebug/test-keys",
				"Android SDK built for x86", "unknown", "goldfish", "sdk_google_phone_x86", "generic_x86", "generic_x86");
		assertFalse(Lib.checkVirtual());
		build("samsung/dm1qksx/dm1q:14/UP1A.231005.007/S911NKSU3BXA1:user/release-keys", "SM-S911N", "samsung", "qcom",
				"dm1qksx", "samsung", "dm1q");
		assertTrue(Lib.checkVirtual());
		build("google/husky/husky:14/AP1A.240305.019.A1/11445699:user/release-keys", "Pixel 8 Pro", "Google", "husky",
				"husky", "google", "husky");
		assertTrue(Lib.checkVirtual());
	}
}
