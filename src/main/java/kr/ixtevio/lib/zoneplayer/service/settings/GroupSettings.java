/*
 * Process-wide settings object, registered once through instance(settings), whose getters return
 * fixed integer codes.
 */
package kr.ixtevio.lib.zoneplayer.service.settings;

public class GroupSettings {

    private static GroupSettings INSTANCE;

    public static synchronized GroupSettings instance() {
        return INSTANCE;
    }

    public static synchronized GroupSettings instance(GroupSettings settings) {
        if (INSTANCE == null) {
            INSTANCE = settings;
        }

        return INSTANCE;
    }


    /**
     * The codes step by hundreds, with tens for related entries; for example getDlBox is 300,
     * beside getDledBox at 310 and getDlingBox at 320.
     */
    public int getDefault() {
        return 0;
    }
    public int getHome() {
        return 100;
    }
    public int getMypage() {
        return 200;
    }
    public int getDlBox() {
        return 300;
    }
    public int getDledBox() {
        return 310;
    }
    public int getDlingBox() {
        return 320;
    }
    public int getSetting() {
        return 400;
    }
    public int getWebSetting() {
        return 410;
    }
    public int getExplorerBox() {
        return 500;
    }
    public int getExplorer() {
        return 510;
    }


}
