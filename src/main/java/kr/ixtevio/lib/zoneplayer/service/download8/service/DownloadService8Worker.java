/*
 * Runs one download item on its own HandlerThread: start() posts a single task that broadcasts the
 * start, runs one main stage chosen from the request's isCert value, then a last-step stage. In a
 * finally block it maps the stop reason onto the item and reports to the service. addSubWorker
 * registers ModWorker sub-workers, which stop() closes before interrupting the thread. The stop
 * type written by stop() is the state shared with the worker thread. patchCalledInterrupted and
 * onFinishedWorker read it under safeInterruptLock to turn an interrupt into STOP, CANCEL or a
 * system-pause status. Every service broadcast goes through a cast of the service to
 * DownloadService8.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.download8.data.CertificateStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.data.StopType;
import kr.ixtevio.lib.zoneplayer.service.download8.data.SysPauseStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.MainBuildCertificationWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.MainGetCertificationWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.MainLastStepWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.MainNormalFileWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModWorker;

public class DownloadService8Worker {
	public final static String TAG = "DownloadServiceWorker";

	/**
	 * Shared by the broadcast methods, onFinishedWorker and patchCalledInterrupted, so a status
	 * mapping and a service callback never interleave with one another.
	 */
	private final Object safeInterruptLock = new Object();
	private final WorkerServiceImpl service;
	private DownloadItem item;
    private final ZoneDownloadReqData rd;
	private final HandlerThread handlerThread;
	/**
	 * Additions are guarded by the list's own monitor; stop() closes every entry and then clears
	 * the list.
	 */
	private final ArrayList<ModWorker> subWorkerList = new ArrayList<ModWorker>();

	/**
	 * Read and written under the method lock of start(); it makes a second start() a no-op, since
	 * a thread can be started only once.
	 */
	private boolean isStarted = false;
    /**
     * Stays NONE unless stop() ran; NONE falls into the default branches, which leave the item's
     * status as the stages set it.
     */
    private StopType stopType = StopType.NONE;

	public DownloadService8Worker(WorkerServiceImpl service, DownloadItem item) {
		this.service = service;
		this.item = item;
		this.rd = item.getDownloadReqData();
        this.handlerThread = new HandlerThread("DownloadWorker");
	}

	public void addSubWorker(ModWorker subWorker) {
        synchronized (this.subWorkerList) {
		    this.subWorkerList.add(subWorker);
        }
	}
	public DownloadItem getItem() {
		return this.item;
	}
		
	/**
	 * getLooper() blocks until the new thread's looper is ready, so the posted task cannot be
	 * lost. Only an exception from background() marks the item failed with ERROR; a false return
	 * from background() is not inspected here.
	 */
	public synchronized void start() {
        if (this.isStarted) {
            return ;
        }
        this.isStarted = true;
        this.handlerThread.start();
		new Handler(this.handlerThread.getLooper()).post(() -> {
            DSLog.log(TAG, "        >> worker: Begin download");
			onStartDownload();
			try {
                background();

			} catch (Exception e) {
				item.setFailed(DownloadReason.ERROR, e.getMessage());
				DSLog.error(TAG, "        >> worker: background exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				// Quits after the sub-workers' closes, which they post 200 ms later on this thread.
				new Handler(handlerThread.getLooper()).postDelayed(handlerThread::quit, 200);
				// Runs whether background() returned true, returned false or threw, so the service
				// hears about the end of every started worker.
				onFinishedWorker();
            }
			DSLog.log(TAG, "        >> worker: Finish download");
		});
	}


    /**
     * The stop type is recorded before the interrupt so the worker thread, on seeing the
     * interrupt, maps the right reason onto the item. Each sub-worker is closed in its own try, so
     * one that throws does not keep the rest open. While the interrupt flag is still set, a
     * further call only logs a warning and keeps the first stop type.
     */
    public synchronized void stop(StopType stopType) {
        if (this.handlerThread.isInterrupted()) {
            DSLog.warn(TAG, "        >> worker: Stop worker (" + stopType.name() + "): Already interrupted worker.");
            return ;
        }
        DSLog.log(TAG, "        >> worker: Stop worker (" + stopType.name() + "): Begin");
        this.stopType = stopType;
        for (ModWorker subWorker : this.subWorkerList) {
            try {
                subWorker.close();
            } catch (Exception e1) {
                DSLog.error(TAG, "Stop worker (" + stopType.name() + "): exception: subWorker(" + subWorker.getClass().getName() + "): " + e1.getMessage());
                e1.printStackTrace();
            }
        }
        this.subWorkerList.clear();

        // Sets the thread's interrupt flag and wakes blocking waits; running stages must notice
        // it, for example through patchCalledInterrupted.
        this.handlerThread.interrupt();
        DSLog.log(TAG, "        >> worker: Stop worker (" + stopType.name() + "): Finish");
    }

    public synchronized StopType getStopType() {
        return this.stopType;
    }

	/**
	 * Runs one main stage: MainGetCertificationWorker for isCert 1 or 6,
	 * MainBuildCertificationWorker for 2 or 7, and MainNormalFileWorker for any other value.
	 * MainLastStepWorker runs only if that stage returned true. For example, isCert 7 runs the
	 * build stage, then the last step.
	 */
	protected boolean background() {

        if (rd.isCert == 1 || rd.isCert == 6) {
            MainGetCertificationWorker worker = new MainGetCertificationWorker(this.service, this, this.item);
            if (worker.download() == false) return false;

        } else if (rd.isCert == 2 || rd.isCert == 7) {
            MainBuildCertificationWorker worker = new MainBuildCertificationWorker(this.service, this, this.item);
            if (worker.download() == false) return false;

        } else {
            MainNormalFileWorker worker = new MainNormalFileWorker(this.service, this, this.item);
            if (worker.download() == false) return false;
        }
        MainLastStepWorker lastWorker = new MainLastStepWorker(service, this, item);
        if (lastWorker.download() == false) return false;
        return true;
	}

	/**
	 * The status is set to START before broadcasting, so listeners see it. A ClassCastException
	 * from the cast, or any broadcast error, is caught and logged instead of being thrown into
	 * start().
	 */
	public boolean onStartDownload() {
        DSLog.log(TAG, "          >> worker: broadcast onStartDownload");
        synchronized (this.safeInterruptLock) {
            try {
                this.item.setStatus(DownloadStatus.START);
                (((DownloadService8)this.service)).broadcastStartDownload(this.item);
            } catch (Exception e) {
                e.printStackTrace();
                return DSLog.error(false, TAG, "        !! worker: failed broadcast onStartDownload: exception: " + e.getMessage());
            }
        }
		return true;
	}

	public boolean broadcastCertificateStatus(CertificateStatus status, String error) {
        DSLog.log(TAG, "          >> worker: broadcast CertificateStatus: status=" + status + ", error: " + error);
        synchronized (this.safeInterruptLock) {
            try {
                (((DownloadService8)this.service)).broadcastCertificateStatus(this.item, status, error);

            } catch (Exception e) {
                e.printStackTrace();
                return DSLog.error(false, TAG, "        >> worker: CertificateStatus: status=" + status + ", error: " + error + ", exception: " + e.getMessage());
            }
        }
		return true;
	}

	/**
	 * Unlike the other broadcasts, a failure here is not logged through DSLog; it is only printed
	 * and returned as false.
	 */
	public boolean onContentsProgress(long done, long total) {
        synchronized (this.safeInterruptLock) {
            try {
                (((DownloadService8)this.service)).broadcastOnChangeContentsProgress(this.item, done, total);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
		return true;
	}
	
	/**
	 * The airplane check runs after the stop mapping, so it replaces whatever reason the mapping
	 * or the stages left on the item.
	 */
	public boolean onFinishedWorker() {
        DSLog.log(TAG, "          >> worker: broadcast onWorkerFinished: status: "+ this.item.getStatus().name() + ", reanson: "+ this.item.getReason().name() +", error: "+ this.item.getErrorMessage());
        synchronized (this.safeInterruptLock) {
            // 중지 및 취소 조건에 따라서 다운로드 상태를 변경한다.
            DownloadStatus prevStatus = this.item.getStatus();
            switch (getStopType()) {
                case NETWORK:       this.item.setSysPauseStatus(SysPauseStatus.NETWORK); break;
                case AIRPLANE:		this.item.setSysPauseStatus(SysPauseStatus.AIRPLANE); break;
                case STOP:          this.item.setStatus(DownloadStatus.STOP); break;
                case CANCEL:        this.item.setStatus(DownloadStatus.CANCEL); break;
                default: break;
            }
            if (prevStatus != this.item.getStatus()) {
                DSLog.error(TAG, "          >>>>> worker: change status: " + this.item.getStatus() + ", prevStatus: " + prevStatus + ", reason: " + this.item.getReason() + ", message: "+ this.item.getErrorMessage());
            }


            // 비행기 모드이면, 강제로 PAUSE 처리한다.
            if (isAirplaneMode()) {
                this.item.setFailed(DownloadReason.SYS_PAUSE_AIRPLANE, "isAirplaneMode: true");
                this.item.setSysPauseStatus(SysPauseStatus.AIRPLANE);
            } else if (this.item.getStatus() == DownloadStatus.FAILED && this.item.getReason() == DownloadReason.ERROR_NOT_FOUND_FILE_SIZE) {
                this.item.setFailed(DownloadReason.SYS_PAUSE_TIMEOUT, "타임아웃");
                this.item.setSysPauseStatus(SysPauseStatus.SOCKET_TIMEOUT);
            }
            // The report is made inside the lock. A failed cast or callback yields false instead
            // of propagating into the finally block of start().
            try {
                ((DownloadService8)this.service).onFinishedWorker(this);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
	}

    /**
     * Returns false when the service has no application object.
     */
    public boolean isAirplaneMode() {
        IMGApplication app = this.service.getIMGApplication();
        if (app != null) {
            return app.isAirplaneMode2();
        } else {
            return false;
        }
    }

    /**
     * Returns true while the thread has no interrupt flag, so work can continue. Once stop() has
     * interrupted it, this applies the same stop-type mapping as onFinishedWorker and passes false
     * through DSLog.warn as the result.
     */
    public boolean patchCalledInterrupted() {
        synchronized (this.safeInterruptLock) {
            if (this.handlerThread.isInterrupted()) {
                // 중지 및 취소 조건에 따라서 다운로드 상태를 변경한다.
                StopType stopType = getStopType();
                switch (stopType) {
                    case NETWORK:       this.item.setSysPauseStatus(SysPauseStatus.NETWORK); break;
                    case AIRPLANE:		this.item.setSysPauseStatus(SysPauseStatus.AIRPLANE); break;
                    case STOP:          this.item.setStatus(DownloadStatus.STOP); break;
                    case CANCEL:        this.item.setStatus(DownloadStatus.CANCEL); break;
                    default: break;
                }

                return DSLog.warn(false, TAG, "Interrupted: StopType: " + stopType);
            }
            return true;
        }
    }
}
