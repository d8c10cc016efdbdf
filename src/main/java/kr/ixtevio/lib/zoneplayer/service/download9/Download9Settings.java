/*
 * Holds one process-wide settings object. instance(settings) installs the given object only if
 * none exists yet, and instance() returns null until then. The base methods return true and 2, and
 * subclasses can override them.
 */
package kr.ixtevio.lib.zoneplayer.service.download9;

public class Download9Settings {
    
    public static synchronized Download9Settings instance() {
        return Download9Settings.INSTANCE;
    }
    public static synchronized Download9Settings instance(Download9Settings settings) {
        if (Download9Settings.INSTANCE == null)
            Download9Settings.INSTANCE = settings;
        return Download9Settings.INSTANCE;
    }

    private static Download9Settings INSTANCE;

    public Download9Settings() {
    }

    public boolean isUseUserId() {
        return true;
    }

    public int limitWorkerSize() {
        return 2;
    }
}
