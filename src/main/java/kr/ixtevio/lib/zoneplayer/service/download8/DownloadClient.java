/*
 * Declares the client side of the download service: starting, stopping and checking its
 * connection, starting, stopping or cancelling one item or all items, and reading the downloading,
 * downloaded and combined lists and their sizes.
 */
package kr.ixtevio.lib.zoneplayer.service.download8;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;

public interface DownloadClient {
    List<DownloadItem> loadDownloads(String siteId);

    void startService(boolean forgroundService);

    void stopService();

    boolean isBind();

    boolean isRegisteredCallback();

    boolean available(); // isRegisteredCallback true, binding true; 을 모두 반환

    boolean startDownload(final DownloadItem item);

    boolean stopDownload(final DownloadItem item);

    boolean cancelDownload(final DownloadItem item);

    boolean stopAll();

    boolean cancelAll();

    List<DownloadItem> getDownloadingList();

    int getDownloadingSize();

    DownloadItem getDownloadingItem(int index);

    List<DownloadItem> getDownloadedList();

    int getDownloadedSize();

    List<DownloadItem> getDownloadAllList(boolean isException);

    int getDownloadAllSize(boolean isException);

    /**
     * In DownloadClientBox this returns the service's own copy of the matching item, or null when
     * there is none or no connection.
     */
    DownloadItem findDownloadItem(final DownloadItem item);

}
