/*
 * WorkManager worker that runs one download. doWork checks the input against the queue database,
 * parses the request, reports RUNNING as progress data, then runs Download9MainWorker and turns
 * its result into a success or failure Result. Each Result carries the queue method, the item keys
 * and this work's id. Modules register themselves when they are constructed and are closed at the
 * end of doWork and again if WorkManager stops the worker. Modules report byte counts through
 * onContentsProgress, which throttles progress updates.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.database9.DB9Lock;
import kr.ixtevio.lib.zoneplayer.service.database9.DatabaseManager9;
import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Method;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.parse.ParseDownloadItem;

public class Download9Worker extends Worker {
	public static final String TAG = "Download9Worker";

	private ArrayList<Download9Mod> mods = new ArrayList<>();
	/**
	 * This initializer runs after the Worker superclass constructor has stored the context, so
	 * getApplicationContext already works here.
	 */
	private LibZoneDRM mDRM = new LibZoneDRM(getApplicationContext());
	private ZoneDownloadReqData reqData;		// 설정 데이터
	public ZoneDownloadReqData getReqData() { return reqData; }
	public LibZoneDRM getLibZoneDRM() { return mDRM; }

	public Download9Worker(@NonNull Context context, @NonNull WorkerParameters param) { super(context, param); }

	@Override
	public void onStopped() {
		super.onStopped();
		Log.v(TAG, "onStopped() 호출 : " + getId());

		// Closes every registered module when WorkManager stops this work; doWork also closes them
		// when it finishes, so close can run twice on one module.
		closeModules();
	}

	/****************************************************************************************************************
	 * Worker runner
	 ****************************************************************************************************************/
	@NonNull
	@Override
	public Result doWork() {
		Data input = getInputData();

		// Work whose input doesn't match the current app or its queue row ends with a plain
		// failure and no output data.
		if(!checkStart(input))
			return Result.failure();

		this.reqData = new ParseDownloadItem().parse(input);

		// 공통 : 최초 실행 알림
		sendRunningStatus();

		// 메인 워커 동작
		Result ret = null;
		Download9Result result = new Download9MainWorker(Download9Worker.this).fork();
		// Only OK becomes success; every other code, including E_STOPED_WORKER, is reported
		// through failed with its code and message.
		switch(result.errorCode) {
			case OK:				// 추가 동작이 없는 메인 작업
				ret = success();
				break;
			default:
				ret = failed(result.errorCode, result.errorMsg);
				break;
		}


		closeModules();
		return ret;
	}

	/**
	 * Every output or progress payload shares these keys: the queue method name, the item's
	 * siteID, userID and fileName copied from the input, and this work's id as uuid.
	 */
	private Data.Builder getBuilder(Download9Method method) {
		Data input = getInputData();
		String methodName = method.getValue();

		String siteID = input.getString("siteID");
		String userID = input.getString("userID");
		String fileName = input.getString("fileName");
		String uuid = getId().toString();

		return new Data.Builder()
				.putString("DOWNLOAD_QUEUE_METHOD", methodName)
				.putString("siteID", siteID)
				.putString("userID", userID)
				.putString("fileName", fileName)
				.putString("uuid", uuid);
	}

	private long lastCurrent = 0;
	private long lastTotal = 0;
	private int lastPercent = 0;
	private long lastTime = 0;

	private void sendProgress(long current, long total) {
		// An update is sent only if current or total changed, the rounded percent differs from the
		// last one sent, and at least 500 ms have passed since the last send. Skipped calls leave
		// the last-sent state untouched.
		if(lastCurrent == current && lastTotal == total)
			return;

		// For example, current 512 of total 2048 gives 25.
		int percent = (int)Math.round(((double)current / (double)total * 100.0));
		if(this.lastPercent == percent)
			return;

		long curTime = System.currentTimeMillis();
		if(this.lastTime != 0 && (curTime - this.lastTime) < 500)
			// 전송시건 0.5초 제한
			return;

		Data data = getBuilder(Download9Method.PROGRESS)
				.putLong("TOTAL", total)
				.putLong("CURRENT", current)
				.putInt("PERCENT", percent)
				.build();
		setProgressAsync(data);

		this.lastCurrent = current;
		this.lastTotal = total;
		this.lastPercent = percent;
		this.lastTime = curTime;
	}

	private Result failed(Download9Code errorCode, String errorMsg) {
		Data data = getBuilder(Download9Method.FAILED)
				.putInt("errorCode", errorCode.getValue())
				.putString("errorMsg", errorMsg)
				.build();
		return Result.failure(data);
	}

	private Result success() {
		Data data = getBuilder(Download9Method.COMPLETE)
				.build();

		return Result.success(data);
	}

	private void sendRunningStatus() {
		Data data = getBuilder(Download9Method.RUNNING)
				.build();

		setProgressAsync(data);
	}

	/**
	 * Rejects work whose appId is missing or differs from Download9Manager.appId, whose queue row
	 * is missing, whose row has no uuid or a uuid other than this work's id, or whose row status
	 * is neither POPED nor RUNNING.
	 */
	private boolean checkStart(Data input) {
		String siteID = input.getString("siteID");
		String userID = input.getString("userID");
		String fileName = input.getString("fileName");

		// 신호 디스패치 체크
		String runAppId = input.getString("appId");
		if(StringUtil.isBlank(runAppId)) {
			Log.e(TAG, "Not found appId. fileName: " + fileName);
			return false;
		}

		if(!runAppId.equals(Download9Manager.appId())) {
			Log.e(TAG, "Not Equals appId. fileName: " + fileName + ", appId: " + runAppId + ", curAppId: " + Download9Manager.appId());
			return false;
		}

		// 상태 체크
		synchronized (DB9Lock.class) {
			Download9QueueTable table = DatabaseManager9.getDownloadQueueTable(getApplicationContext());
			Download9QueueData toUpdate = table.get(siteID, userID, fileName);
			if(toUpdate == null) {
				Log.e(TAG, "Not found db item. fileName: " + fileName);
				return false;
			}

			if(StringUtil.isBlank(toUpdate.uuid)) {
				Log.e(TAG, "Not found uuid. current: " + getId() + ", status: " + toUpdate.status + ", fileName: " + fileName);
				return false;
			}

			if(!toUpdate.uuid.equals(getId().toString())) {
				// uuid가 서로 다름
				Log.e(TAG, "Different my: " + getId() + ", save-uuid: " + toUpdate.uuid + ", status: " + toUpdate.status + ", fileName: " + fileName);
				return false;
			}

			switch(toUpdate.status) {
				case POPED:
				case RUNNING:
					break;

				default:
					Log.e(TAG, "Not match status: " + toUpdate.status + ", fileName: " + fileName);
					return false;
			}

			return true;
		}
	}

	/****************************************************************************************************************
	 * Signal
	 * @return 중단된 경우 오류, 아니면 정상 결과
	 ****************************************************************************************************************/
	public Download9Result onContentsProgress(long current, long total) {
		// Once the worker is stopped this returns E_STOPED_WORKER with an empty message, so a
		// download loop can end; otherwise it forwards the counts to sendProgress and returns ok.
		if(isStopped()) {
			return Download9Result.error(Download9Code.E_STOPED_WORKER, "");
		} else {
			sendProgress(current, total);
		}
		return Download9Result.ok();
	}

	public void addModule(Download9Mod mod) {
		this.mods.add(mod);
	}

	public void closeModules() {
		for(int i = 0 ; i < this.mods.size() ; i ++)
			this.mods.get(i).close();
	}
}
