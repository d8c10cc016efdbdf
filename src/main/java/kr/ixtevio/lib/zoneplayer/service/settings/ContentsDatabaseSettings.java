/*
 * Holds one process-wide settings object, fixed by the first instance(settings) call. It reports
 * the contents database version given at construction and always reports the NORMAL upgrade type.
 */
package kr.ixtevio.lib.zoneplayer.service.settings;

public class ContentsDatabaseSettings {

    private static ContentsDatabaseSettings INSTANCE;

    public static synchronized ContentsDatabaseSettings instance() {
        return INSTANCE;
    }

    /**
     * Later calls ignore their argument and return the first registered object, and instance()
     * returns null until one is registered.
     */
    public static synchronized ContentsDatabaseSettings instance(ContentsDatabaseSettings settings) {
        if (INSTANCE == null) {
            INSTANCE = settings;
        }

        return INSTANCE;
    }

    private int version;
    public ContentsDatabaseSettings(int version) {
        this.version = version;
    }

    public synchronized int getContentsDatabaseVersion() {
        return version;
    }

    public onUpgradeDatabaseType getonUpgradeDatabaseType() {
        return onUpgradeDatabaseType.NORMAL;
    }

    public enum onUpgradeDatabaseType {
        EBS(0),
        NORMAL(1);

        private final int value;

        onUpgradeDatabaseType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }
}
