package kr.ixtevio.lib.zoneplayer.gui.download;

/**
 * Marker shared by the download service, the download screen and their helpers. It declares
 * nothing, so it adds no names next to BaseInterface and IntentDataDefine in its implementers.
 */
public interface DownloadInterface {
}
