/*
 * Runs two steps in order: fetching a certificate with ModCertificateWorker, then fetching the DRM
 * file with ModDRMFileWorker. The second step starts only if the first succeeded and no
 * interruption was reported. The final result is the DRM file step's result.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModCertificateWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModDRMFileWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModWorker;

public class MainGetCertificationWorker extends ModWorker
{
	public MainGetCertificationWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item)
	{
		super(service, serviceWorker, item);
	}
	
	@Override
	public boolean download()
	{
		if(!super.download()) return false;
		
		// get certificate
		if(!new ModCertificateWorker(service, serviceWorker, item).download()) return false;
		// Checked between the steps so that a stopped run never starts the second download.
		if(!serviceWorker.patchCalledInterrupted()) return false;
		
		// get drm file
		return new ModDRMFileWorker(service, serviceWorker, item, "http://api.drm.example/service/certificate_dn/").download();
	}
	
	/**
	 * Holds no stream or other resource of its own.
	 */
	public void close()
	{
		// don't need to close
	}
}
