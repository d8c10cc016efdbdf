/*
 * Static helpers used across the player: a single log tag, toasts posted to the main thread, a
 * stable device identifier, app and device details, network checks, dotted version comparison, an
 * admin code derived by hashing, time and rate text, file charset detection, and process and
 * emulator checks. The only persisted state is the fallback device UUID kept in the default
 * SharedPreferences. Version checks build on one another: getAppVersionName feeds compareVersion,
 * which splits on dots and reads each part through versionNumber.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kr.ixtevio.lib.util.ThreadUtils;

/**
 * 공용 정적 도구: 로그, 토스트, 단말 정보, 네트워크 상태, 버전 비교, 시간/배속 표기.
 */
public class Lib {
    /**
     * Every message from log goes out under this one tag.
     */
    private static final String TAG = "ZonePlayer";
    /**
     * Preference key for the fallback UUID; renaming it makes existing installs generate and store
     * a new one.
     */
    private static final String KEY_DEVICE_UUID = "device-uuid";

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" rather than passing null to
        // Log.d.
        Log.d(TAG, String.valueOf(message));
    }

    // 토스트는 백그라운드 스레드에서도 불리므로 항상 메인 루퍼에 올린다.
    public static void toaster(final Context context, final String message, final int duration) {
        // The Toast is built and shown inside the posted task, so it is created on the main thread
        // whatever thread calls this.
        ThreadUtils.mainPost(() -> Toast.makeText(context, message, duration).show());
    }

    public static void toaster(Context context, String message) {
        toaster(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * The resource id is resolved on the caller's thread before posting.
     */
    public static void toaster(Context context, int resId, int duration) {
        toaster(context, context.getString(resId), duration);
    }

    public static void toaster(Context context, int resId) {
        toaster(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * ANDROID_ID 로 만든 UUID. ANDROID_ID 가 없으면 한 번 만든 임의 UUID 를 저장해 계속 쓴다.
     */
    public static synchronized String getDeviceUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID yields the same UUID on every
        // call and no storage is needed; the bytes use the platform default charset.
        if (androidId != null && androidId.length() > 0)
            return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();

        // Reached only when ANDROID_ID is null or empty; the method is synchronized so two first
        // callers cannot each store a different random UUID.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String uuid = preferences.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes in the background, but the in-memory preferences already return the
            // value to the next caller.
            preferences.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName becomes "", which compareVersion reads as version 0.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static boolean isNetworkAvailable(Context context) {
        // True when the active network reports connected, of any type.
        return NetUtil.isEnableNetwork3(context);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Only a connected Wi-Fi network counts; a missing service or no active network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 앱 버전이 reqVersion 보다 낮으면 true. 점으로 나눈 숫자를 앞에서부터 비교하고, 없는 자리는 0으로 본다
     * ("1.2" 와 "1.2.0" 은 같다). 숫자가 아닌 글자는 무시한다.
     */
    public static boolean isLowerReqVersion(Context context, String reqVersion) {
        // Example: app "1.9" and required "1.10" compare 9 with 10 in the second part, giving -1,
        // so this returns true.
        return compareVersion(getAppVersionName(context), reqVersion) < 0;
    }

    static int compareVersion(String version1, String version2) {
        // A null version becomes zero parts and so equals "0"; an empty string splits to one empty
        // part, which also reads as 0.
        String[] parts1 = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.trim().split("\\.");
        // Runs to the longer length, padding the shorter side with 0: "1.2" against "1.2.0"
        // reaches the third part as 0 against 0 and returns 0.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            long n1 = i < parts1.length ? versionNumber(parts1[i]) : 0;
            long n2 = i < parts2.length ? versionNumber(parts2[i]) : 0;
            if (n1 != n2)
                return n1 < n2 ? -1 : 1;
        }
        return 0;
    }

    private static long versionNumber(String part) {
        // Non-digit characters are dropped before parsing, so "3b" reads as 3 and "rc" as 0.
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.length() == 0)
            return 0;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 관리자 코드: 단말 UUID 와 코드를 이은 문자열의 SHA-256 앞 4바이트를 8자리 숫자로 만든 값.
     */
    public static String getAdminCode(String deviceUUID, String code) {
        try {
            // String concatenation turns a null argument into "null" before hashing; the bytes are
            // UTF-8 so the code is the same on every device.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((deviceUUID + code).getBytes(StandardCharsets.UTF_8));
            // The first four digest bytes form an unsigned big-endian value from 0 to 4294967295;
            // masking with 0xff stops sign extension of negative bytes.
            long value = ((hash[0] & 0xffL) << 24) | ((hash[1] & 0xffL) << 16) | ((hash[2] & 0xffL) << 8) | (hash[3] & 0xffL);
            // The remainder keeps the low eight decimal digits, zero-padded: 4294967295 gives
            // "94967295" and 12345 gives "00012345".
            return String.format(Locale.US, "%08d", value % 100000000L);
        } catch (NoSuchAlgorithmException e) {
            // Callers get null if the platform has no SHA-256.
            return null;
        }
    }

    /**
     * 소수 둘째 자리로 반올림한다.
     */
    public static float formatFloat(float value) {
        // Example: 1.256f times 100 is 125.6, rounds to 126, and divides back to 1.26.
        return Math.round(value * 100f) / 100f;
    }

    /**
     * 배속 표기: 소수 한 자리, 소수점은 항상 '.' (Float.parseFloat 로 되읽힌다). 1.25f 는 "1.3".
     */
    public static String formatRateString(float rate) {
        return String.format(Locale.US, "%.1f", rate);
    }

    public static String getFormatDouble(double value) {
        // Same one-decimal, dot-separated format as formatRateString, for doubles.
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * "1:02:03", 한 시간 미만이면 "2:03". 음수는 앞에 '-'.
     */
    public static String millisToString(long millis) {
        String sign = millis < 0 ? "-" : "";
        // Milliseconds below a full second are dropped, and the sign is printed separately from
        // the absolute value.
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        // Example: 3723000 gives 3723 seconds, 1 hour, so "1:02:03"; 123000 has no hour and gives
        // "2:03"; -1500 gives "-0:01".
        if (hours > 0)
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, (seconds / 60) % 60, seconds % 60);
        return String.format(Locale.US, "%s%d:%02d", sign, seconds / 60, seconds % 60);
    }

    /**
     * 시간 자리 없이 "분:초", 분은 60을 넘을 수 있다 ("75:03"). 음수는 앞에 '-'.
     */
    public static String millisToStringWithoutHour(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000;
        // Minutes are padded to at least two digits and not wrapped: 4503000 gives 4503 seconds,
        // "75:03", and 5000 gives "00:05".
        return String.format(Locale.US, "%s%02d:%02d", sign, seconds / 60, seconds % 60);
    }

    /**
     * 항상 시간 자리를 두는 "00:01:30".
     */
    public static String getHourTimeFormat(int millis) {
        // The sign is discarded, so -90000 also gives "00:01:30"; hours are not capped and can
        // exceed two digits.
        int seconds = Math.abs(millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * 글로 쓴 길이: "1시간 05분", "12분", "40초".
     */
    public static String millisToText(long millis) {
        // The sign is discarded and only the largest unit is shown alone: 3930000 gives 1 hour 5
        // minutes with seconds dropped, and 65000 shows just 1 minute.
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d시간 %02d분", hours, minutes);
        if (minutes > 0)
            return String.format(Locale.US, "%d분", minutes);
        // Reached only under one minute, so seconds here is below 60.
        return String.format(Locale.US, "%d초", seconds);
    }

    /**
     * 파일의 문자셋: BOM 이 있으면 그에 따르고, 없으면 UTF-8, EUC-KR 순으로 오류 없이 읽히는 쪽. 모르면 null.
     */
    public static String getFileEncoding(File file) {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is read into memory; the loop stops when the array is full or read
            // returns no more bytes.
            data = new byte[(int) file.length()];
            int read = 0, n;
            while (read < data.length && (n = in.read(data, read, data.length - read)) > 0)
                read += n;
        } catch (IOException e) {
            // A missing or unreadable file gives null.
            return null;
        }

        // Byte-order marks are checked before any trial decoding, so a marked file is never judged
        // by content.
        if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF)
            return "UTF-8";
        if (data.length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE)
            return "UTF-16LE";
        if (data.length >= 2 && (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF)
            return "UTF-16BE";
        // UTF-8 is tried first; pure ASCII and an empty file both decode under it and return
        // "UTF-8".
        for (String charset : new String[]{"UTF-8", "EUC-KR"}) {
            try {
                // REPORT makes malformed or unmappable bytes throw instead of being replaced,
                // which is what lets a failed decode move on to the next charset.
                Charset.forName(charset).newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(data));
                return charset;
            } catch (CharacterCodingException ignore) {
            }
        }
        // Neither charset decoded the bytes without error.
        return null;
    }

    public static boolean isRunningProcess(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list leads to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The name must match exactly, including case.
                if (process.processName != null && process.processName.equals(processName))
                    return true;
            }
        }
        return false;
    }

    /**
     * 실제 단말이면 true, 에뮬레이터로 보이면 false. 빌드 속성으로 판단한다.
     */
    public static boolean checkVirtual() {
        // lower maps null build fields to "", so none of the checks below can throw.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);

        // Any single match marks an emulator; the brand and device test needs both to start with
        // "generic".
        boolean emulator = fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || fingerprint.contains("sdk_gphone")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || model.contains("sdk_gphone")
                || manufacturer.contains("genymotion")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.equals("vbox86")
                || product.equals("sdk")
                || product.startsWith("sdk_")
                || product.contains("google_sdk")
                || product.contains("vbox86p")
                || product.contains("emulator")
                || product.contains("simulator")
                || (brand.startsWith("generic") && device.startsWith("generic"));
        // Inverted so that true means a real device.
        return !emulator;
    }

    private static String lower(String value) {
        // Locale.US keeps case folding the same whatever the device language.
        return value == null ? "" : value.toLowerCase(Locale.US);
    }
}
