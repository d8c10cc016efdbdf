/*
 * Base class for the download worker's step modules. Each constructor caches the worker's request
 * data and DRM library and registers the instance with the worker, so the worker's closeModules
 * later calls close on every module created for it. Subclasses chain fork calls and stop at the
 * first result whose code is not OK. Helpers cover stop checks, content-length parsing, free-space
 * checks and result building.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;

/****************************************************************************************************************
 * 다운로드 Worker의 기본 클래스
 *   1) 각 동작별로 모듈화
 ****************************************************************************************************************/
public abstract class Download9Mod {

	protected final Download9Worker worker;
	protected final ZoneDownloadReqData rd;
	protected final LibZoneDRM mDRM;
	/**
	 * Every WorkThread holds this lock for the whole of its runnable, so two threads created by
	 * the same module never run their runnables at the same time.
	 */
	protected Object safeLock = new Object();

	public Download9Mod(Download9Worker worker) {
		this.worker = worker;
		this.rd = worker.getReqData();
		this.mDRM = worker.getLibZoneDRM();
		worker.addModule(this);
	}

	public Context getContext() {
		return worker.getApplicationContext();
	}

	/**
	 * Worker 동작시 공통으로 발생하는 중단점
	 * @return 중단된 경우 오류, 아니면 정상 결과
	 */
	public Download9Result fork() {
		return isStopped();
	}

	/**
	 * 각 모듈에서 동작 오류를 수신했는지 확인
	 * @param result 오류검증을 위한 결과
	 * @return true: 오류, false: 정상
	 */
	public boolean isFail(Download9Result result) {
		return (Download9Code.OK == result.errorCode) ? false : true;
	}

	/**
	 * Maps an exception whose message contains "timeout" in any letter case to E_NETWORK_TIMEOUT;
	 * any other exception, including one with no message, gives an ok result, so this only
	 * classifies timeouts.
	 */
	protected Download9Result patchTimeoutError(Exception e) {
		if(e.getMessage() != null && e.getMessage().toLowerCase().contains("timeout"))
			return error(Download9Code.E_NETWORK_TIMEOUT, "타임아웃");
		else
			return ok();
	}

	/**
	 * Returns the Content-Length header as a long, or -1 when the connection is null, the header
	 * is blank or the header is not a valid number.
	 */
	protected long getContentsLength(HttpURLConnection conn) {
		long contentsLength = -1;
		if(conn != null) {
			String webStrLength = conn.getHeaderField("content-length");
			if (StringUtil.isNotBlank(webStrLength)) {
				try {
					contentsLength = Long.parseLong(webStrLength);
				} catch (NumberFormatException e) {
					contentsLength = -1;
				}
			}
		}

		return contentsLength;
	}

	/**
	 * True only when free space on the file's volume is strictly greater than the needed size plus
	 * 10 MiB; for example, a 50 MiB file needs more than 60 MiB free.
	 */
	protected boolean enableSpace(File targetFile, long useFileSize) {
		long freeSpace = targetFile.getFreeSpace();
		// 10MB 여유 공간 확보
		if(freeSpace > (useFileSize + (10L * 1024 * 1024))) {
			return true;
		} else {
			return false;
		}
	}

	public Download9Result isStopped() {
		if(worker.isStopped()) {
			return error(Download9Code.E_STOPED_WORKER, "종료된 worker");
		} else {
			return ok();
		}
	}

	public Download9Result error(Download9Code code, String desc) {
		return Download9Result.error(code, desc);
	}
	public Download9Result ok() {
		return Download9Result.ok();
	}

	public static final int SIZE_BUFFER_TEMP = 4096;

	protected WorkThread thread(WorkRunnable runnable) { return new WorkThread(runnable); }
	public class WorkThread extends Thread {
		private final WorkRunnable runnable;

		public WorkThread(WorkRunnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void run() {
			synchronized (safeLock) {
				this.runnable.run();
			}
		}
	}
	public interface WorkRunnable {
		void run();
	}

	protected final String HEADER_CLIENT_ID 			= "Client-Id";
	protected final String HEADER_USER_ID 				= "User-Id";
	protected final String HEADER_USER_PW 				= "User-Pw";
	protected final String HEADER_USER_KEY 				= "User-Key";
	protected final String HEADER_FILE_NAME 			= "Filename";
	protected final String HEADER_ETC_INFO 				= "Etcinfo";
	protected final String HEADER_DEVICE_INFO 			= "Device-Info";
	protected final String HEADER_APPLICATION 			= "Application";
	protected final String HEADER_AUTH_VERSION 			= "Auth-Version";
	public final int CONNECT_TIME_OUT_MILLI_SECONDS = 5 * 1000;

	public abstract void close();
}
