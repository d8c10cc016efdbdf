/*
 * Holds one shared action string constant for callers to compare against.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.data;

public interface DownloadAction {
    public static final String ACTION_START_FOREGROUND_SERVICE  = "ixtevio.zoneplayer.download8.START_FOREGROUND_SERVICE";
}
