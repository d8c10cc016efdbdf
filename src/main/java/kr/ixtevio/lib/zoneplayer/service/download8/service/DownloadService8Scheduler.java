/*
 * Calls service.onScheduler repeatedly from a dedicated HandlerThread, sleeping between calls.
 * start creates the thread only when none exists and posts background as its single task. stop
 * interrupts and quits that thread and clears the field, so a later start builds a fresh one.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service;

import android.os.Handler;
import android.os.HandlerThread;

import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;

public class DownloadService8Scheduler {
	private final QueueServiceImpl service;
	private final Object safeInterruptLock = new Object();
	private HandlerThread handlerThread = null;
	
	public DownloadService8Scheduler(QueueServiceImpl service) {
		this.service = service;
	}

	public synchronized void start() {
		synchronized (safeInterruptLock) {
			// A second start while the thread exists does nothing.
			if (handlerThread == null) {
                handlerThread = new HandlerThread("Scheduler");
                handlerThread.start();

                Handler schedulerHandler = new Handler(handlerThread.getLooper());
                schedulerHandler.post( () -> {
                    DSLog.log(TAG, "        >> scheduler: Begin");
                    try {
                        background();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DSLog.log(TAG, "        >> scheduler: Finish");

                });
            }
        }
	}
	
	public synchronized void stop() {
        synchronized (safeInterruptLock) {
            if (handlerThread != null) {
                // The interrupt is what ends the loop: quit alone stops the looper only after the
                // current task, and background never returns while it is sleeping.
                handlerThread.interrupt();
                handlerThread.quit();
                handlerThread = null;
            }
        }
	}
	
	public static final String TAG = "DownloadServiceWorker";

    public static final int MIN_SLEEP_TIME = 5000;

	public void background() {
		int sleepTime;
		
		while ( true ) {
            // The setting is reread on every pass and raised to at least MIN_SLEEP_TIME. A setting
            // of 2000 gives a 5000 ms sleep, while 8000 is kept as it is.
            sleepTime = DownloadService8Settings.instance().getRetrySleepMilliSeconds();
            if( sleepTime < MIN_SLEEP_TIME )
                sleepTime = MIN_SLEEP_TIME;

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// stop
				break;
			}
			
			// try onScheduler
			service.onScheduler();
		}
		
	}
}
