/*
 * Sets up the process-wide player state when the application starts: it applies a saved locale
 * preference, creates the content file manager, starts a local HTTP server from the DRM library
 * and reads the decoder mode table from an XML resource. Results go into static fields (context,
 * port, start flag, decoder mode and names), which other code can read without a reference to the
 * application. Reading the decoder table also migrates a stored decoder choice when the resource's
 * mode version rises. Network and airplane-mode tracking come from the superclass, whose onCreate
 * runs first.
 */
package kr.ixtevio.lib.zoneplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.DecoderMode;
import kr.ixtevio.lib.zoneplayer.data.DecoderType;
import kr.ixtevio.lib.zoneplayer.data.DecoderVersionMatching;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.util.BitmapCache;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class IMGApplication extends IMGApplicationNetworks {
    /**
     * Request code used when CustomPlayer opens the overlay permission settings.
     */
    public static final int REQ_CODE_OVERLAY_PERMISSION = 9999;
    private static IMGApplication instance;
    public static Context context;
    public static int mZoneHttpDPort;
    public static boolean mZoneHttpDStart;

    public static DecoderMode decoderMode;
    public static String[] decoderModeName;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // An empty preference leaves the system locale untouched.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("set_locale", "");

        if (!lang.equals("")) {
            Locale locale;

            // Maps tags to locales: zh-TW goes to traditional Chinese, any other zh tag to
            // simplified Chinese for China, pt-BR and every bn tag to their regional locales, and
            // anything else to its language part alone, so fr-CA becomes fr.
            if (lang.equals("zh-TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (lang.startsWith("zh")) {
                locale = Locale.CHINA;
            } else if (lang.equals("pt-BR")) {
                locale = new Locale("pt", "BR");
            } else if (lang.equals("bn-IN") || lang.startsWith("bn")) {
                locale = new Locale("bn", "IN");
            } else {
                if (lang.contains("-")) {
                    lang = lang.substring(0, lang.indexOf('-'));
                }

                locale = new Locale(lang);
            }

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updating the base context's resources makes strings loaded afterwards use the chosen
            // locale.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        ContentFileManager.getInstance(this);
        // The start flag is static, so a second call finds it set and returns true without
        // starting another server.
        mZoneHttpDStart = startZoneHttpD();
        loadConfiguration(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        destroyZoneHttpD();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 캐시 삭제
        BitmapCache.getInstance(getApplicationContext()).clear();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private boolean startZoneHttpD() {
        if (mZoneHttpDStart) {
            return true;
        }

        LibZoneDRM zoneDRM = new LibZoneDRM(getApplicationContext());
        int retValue = zoneDRM.startHttpd("/");
        // Zero means success, and only then is the port recorded; any other value is shown in a
        // toast and the flag stays false.
        if (retValue == 0) {
            mZoneHttpDPort = zoneDRM.getPort();
            return true;
        }

        Lib.toaster(getApplicationContext(), "ZoneHttpD 시작 오류: " + retValue);
        return false;
    }

    private void destroyZoneHttpD() {
        // Stops the server only if it was started, then clears the flag so a later start is
        // possible.
        if (mZoneHttpDStart) {
            LibZoneDRM zoneDRM = new LibZoneDRM(getApplicationContext());
            zoneDRM.stopHttpd();
            mZoneHttpDStart = false;
        }
    }

    private void loadConfiguration(Context context) {
        Resources res = getResources();
        XmlResourceParser parser = res.getXml(R.xml.mode_decoder);

        decoderMode = new DecoderMode();

        try {
            ArrayList<DecoderVersionMatching> listVersionMatching = null;
            int event;
            int count = 0;
            int index = 0;
            listVersionMatching = new ArrayList<DecoderVersionMatching>();
            // Starting at -1, which matches no case, makes the first pass only advance the parser
            // to its first event.
            event = -1;
            while (event != XmlResourceParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();

                        // A mode tag sets the table version and default value; a value that is
                        // missing or fails to parse leaves that field as DecoderMode created it.
                        if (StringUtil.equals(name, "mode")) {
                            try {
                                decoderMode.version = Integer.parseInt(parser.getAttributeValue(null, "version"));
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }

                            try {
                                decoderMode.defaultValue = Integer.parseInt(parser.getAttributeValue(null, "default-value"));
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        } else if (StringUtil.equals(name, "type")) {
                            DecoderType decoderType = new DecoderType();

                            // count tallies successfully parsed codes, and a code that fails to
                            // parse falls back to that tally: for codes "0" and then an unparsable
                            // one, the second type gets code 1.
                            try {
                                decoderType.code = Integer.parseInt(parser.getAttributeValue(null, "code"));
                                count++;
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                                decoderType.code = count;
                            }

                            decoderType.name = parser.getAttributeValue(null, "name");
                            decoderType.description = parser.getAttributeValue(null, "description");

                            decoderMode.listDecoderType.add(decoderType);
                        } else if (StringUtil.equals(name, "matching")) {
                            DecoderVersionMatching matching = new DecoderVersionMatching();

                            try {
                                matching.version = Integer.parseInt(parser.getAttributeValue(null, "version"));
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }

                            try {
                                matching.code = Integer.parseInt(parser.getAttributeValue(null, "code"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            listVersionMatching.add(matching);
                        }
                    }
                    break;

                    case XmlPullParser.END_TAG: {
                        String name = parser.getName();

                        // Each closing version-matching tag hands the collected matchings to the
                        // type at index and then resets the list. These blocks therefore pair with
                        // type tags purely by order: the first block goes to the first type, and
                        // so on. A copy is stored because the shared list is cleared right after.
                        if (StringUtil.equals(name, "version-matching")) {
                            decoderMode.listDecoderType.get(index).listVersionMatching = new ArrayList<DecoderVersionMatching>(listVersionMatching);
                            listVersionMatching.clear();
                            index++;
                        }
                    }
                            break;
                }

                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Migration runs only when the resource version is higher than the stored one, so it
        // happens once per version increase. If a decoder was chosen before, its stored value is
        // looked up among every type's matching codes and replaced by that type's code. break
        // leaves only the inner loop, so later types are still checked against the original value.
        if (decoderMode.version > ConfigurationManager.getModeVersion(context)) {
            if (ConfigurationManager.alreadyDecoderMode(context)) {
                int decoderValue = ConfigurationManager.getDecoderMode(context);

                for (DecoderType type : decoderMode.listDecoderType) {
                    for (DecoderVersionMatching matching : type.listVersionMatching) {
                        if (decoderValue == matching.code) {
                            ConfigurationManager.setDecoderMode(context, type.code);
                            break;
                        }
                    }
                }
            }

            ConfigurationManager.setModeVersion(context, decoderMode.version);
        }

        // Names are listed in resource order, so index i names the i-th decoder type.
        decoderModeName = new String[decoderMode.listDecoderType.size()];
        for (int i = 0; i < decoderMode.listDecoderType.size(); i++) {
            decoderModeName[i] = decoderMode.listDecoderType.get(i).name;
        }
    }
}
