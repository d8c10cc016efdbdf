/*
 * Fetches one DRM certificate for a download item and reports each stage as a broadcast. It
 * broadcasts BEGIN, runs the base ModWorker download step and makes the certificate request. It
 * then sends a final broadcast carrying the item's certificate status and error message. The
 * request itself is delegated to ModDownloadCertificateWorker.saveCertificate2, which writes the
 * file and sets the status. This class only supplies the target path and a device description.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download8.data.CertificateStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class ModCertificateWorker extends ModWorker {

    public ModCertificateWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item)
    {
        super(service, serviceWorker, item);

        TAG = ModCertificateWorker.class.getSimpleName();
    }

    @Override
    public boolean download() {
        // If the BEGIN broadcast fails, the run stops before any network work.
        if (!serviceWorker.broadcastCertificateStatus(CertificateStatus.BEGIN, ""))
            return false;

        if (!super.download())
            return false;

        // Derived from the item's site, user, course, lecture, file name and quality, and passed
        // to saveCertificate2 as the file to write.
        rd.filePath = ContentFileManager.getInstance(service.getContext()).parseCertificateFileName(rd.siteID, rd.userID, rd.courseID, rd.lectureID, rd.fileName, rd.videoQuality, true);

        String phoneDesc = "";

        try {
            PackageInfo pInfo = service.getContext().getPackageManager().getPackageInfo(service.getContext().getPackageName(), 0);
            // Builds a slash-separated description; for example, SDK 33 and version code 12 give
            // "android/33/<package>/12/<model>". If the package lookup fails, the description is
            // just "android".
            phoneDesc = "android/" + Build.VERSION.SDK_INT + "/" + service.getContext().getPackageName() + "/" + pInfo.versionCode + "/" + Lib.getModelName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            phoneDesc = "android";
        }

        if (!serviceWorker.patchCalledInterrupted())
            return false;

        ModDownloadCertificateWorker modDownloadCertificateWorker = new ModDownloadCertificateWorker(service, serviceWorker, item);
        boolean bGood = modDownloadCertificateWorker.saveCertificate2(rd.siteID, rd.userID, "", rd.userKey, rd.etcInfo, Lib.getDeviceUUID(service.getContext()), phoneDesc, rd.fileName, rd.filePath);

        CertificateStatus certificateStatus = item.getCertificateStatus();
        // The certificate worker normally sets a status itself; this fills one in from its boolean
        // result only when the status is still null or NONE.
        if (certificateStatus == null || certificateStatus == CertificateStatus.NONE)
        {
            if (bGood)
                item.setCertificateStatus(CertificateStatus.SUCCESS);
            else
                item.setCertificateStatus(CertificateStatus.FAILED_ETC);
        }
        serviceWorker.broadcastCertificateStatus(item.getCertificateStatus(), item.getErrorMessage());

        return bGood;
    }

    @Override
    public void close() {

    }
}
