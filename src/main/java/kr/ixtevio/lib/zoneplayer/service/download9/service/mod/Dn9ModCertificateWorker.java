/*
 * Requests the certificate for one lecture file from the license service and stores it locally.
 * fork() sets rd.filePath to the certificate file name and builds an application descriptor. It
 * then checks for a stop and hands everything to Dn9ModDownloadCertificateWorker.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.mod;

import android.content.pm.PackageManager;
import android.os.Build;

import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class Dn9ModCertificateWorker extends Download9Mod {
	public Dn9ModCertificateWorker(Download9Worker worker) {
		super(worker);
	}
	
	@Override
	public Download9Result fork() {
		Download9Result res = super.fork();
		if (isFail(res))
			return res;
		
		rd.filePath = ContentFileManager.getInstance(getContext()).parseCertificateFileName(rd.siteID, rd.userID, rd.courseID, rd.lectureID, rd.fileName, rd.videoQuality, true);

		String applicationName;
        try {
        	int verCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            // For example, SDK 30, package com.example.app, version code 12 and model M give
            // "android/30/com.example.app/12/M"; if the package lookup fails, only "android" is
            // sent.
            applicationName = "android/" + Build.VERSION.SDK_INT + "/" + getContext().getPackageName() +"/" + verCode + "/" + Lib.getModelName();
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        	applicationName = "android";
        }
		
		res = isStopped();
		if (isFail(res))
			return res;
		
		Dn9ModDownloadCertificateWorker downloadCert = new Dn9ModDownloadCertificateWorker(worker);
		// The password is sent empty, and rd.filePath becomes the path below zcertificate where
		// the certificate is saved.
		res = downloadCert.fork(rd.siteID, rd.userID, "", rd.userKey, rd.etcInfo, Lib.getDeviceUUID(getContext()), applicationName, rd.fileName, rd.filePath);
		if (isFail(res))
			return res;
		
		// Any non-failing result from the download step, whatever its kind, is collapsed to ok().
		return ok();
	}
	
	@Override
	public void close() {
		
	}
}
