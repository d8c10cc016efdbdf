/*
 * Fetches a certificate and then the DRM-protected media for one lecture. fork() runs
 * Dn9ModCertificateWorker, which stores the certificate and sets rd.filePath, checks for a stop,
 * then runs Dn9ModDRMFileWorker and returns its result unchanged.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.main;

import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;
import kr.ixtevio.lib.zoneplayer.service.download9.service.mod.Dn9ModCertificateWorker;
import kr.ixtevio.lib.zoneplayer.service.download9.service.mod.Dn9ModDRMFileWorker;

public class Dn9MainGetCertificationWorker extends Download9Mod {
	public Dn9MainGetCertificationWorker(Download9Worker worker) {
		super(worker);
	}
	
	@Override
	public Download9Result fork() {
		Download9Result res = super.fork();
		if (isFail(res))
			return res;
		
		Dn9ModCertificateWorker certificateModWorker = new Dn9ModCertificateWorker(worker);
		res = certificateModWorker.fork();
		if (isFail(res))
			return res;
		
		res = isStopped();
		if (isFail(res))
			return res;
		
		// The worker appends rd.fileName directly to this base address, so it must keep its
		// trailing slash.
		Dn9ModDRMFileWorker downloadDRMModWorker = new Dn9ModDRMFileWorker(worker, "https://api.media-license.example/service/certificate_dn/");
		Download9Result downloadDRMFileRes = downloadDRMModWorker.fork();
		
		return downloadDRMFileRes;
	}
	
	@Override
	public void close() {
		
	}
}
