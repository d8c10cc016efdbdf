/*
 * Runs a task in three stages: previous() on the UI thread, background() on a new worker thread,
 * then post() on the UI thread. Each path is meant to end in finished on the UI thread, with the
 * caught exception or null.
 */
package pellabex.android.util;

import android.app.Activity;

public abstract class AsyncTaskThread {
	protected Activity activity;
	public AsyncTaskThread(Activity activity){
		this.activity = activity;
	}
	/**
	 * UI Thread
	 */
	protected abstract boolean previous();
	/**
	 * Background Thread
	 */
	protected abstract boolean background();
	/**
	 * UI Thread
	 */
	protected abstract void post();
	/**
	 * UI Thread
	 */
	protected abstract void finished(Exception e);

	/**
	 * Returns at once; this first thread only posts previous() to the UI thread.
	 */
	public void start(){
		new StartThread(1).start();
	}

	private class StartThread extends Thread{
		private int step = 1;
		private StartThread(int step){
			this.step = step;
		}
		@Override
		public void run(){
			if(step==1){
				AsyncTaskThread.this.activity.runOnUiThread(() -> {

					boolean previous;
					try {
						previous = AsyncTaskThread.this.previous();
					} catch (Exception e1) {
						AsyncTaskThread.this.finished(e1);
						return;
					}
					// A false from previous() or background() stops the chain with finished(null),
					// while an exception goes to finished instead.
					if(!previous){
						AsyncTaskThread.this.finished(null);
						return;
					}
					// A fresh thread, so background() never blocks the UI thread.
					new StartThread(2).start();

				});
			}
			else if(step==2){
				boolean result = false;
				try {
					result = AsyncTaskThread.this.background();
				} catch (Exception e) {
					AsyncTaskThread.this.activity.runOnUiThread(() -> AsyncTaskThread.this.finished(e));
					return;
				}
				if(!result){
					AsyncTaskThread.this.activity.runOnUiThread(() -> AsyncTaskThread.this.finished(null));
					return;
				}
				// This thread only posts stage 3 back to the UI thread.
				new StartThread(3).start();
			}
			else if(step==3){
				AsyncTaskThread.this.activity.runOnUiThread(() -> {
					Exception error = null;
					try{
						AsyncTaskThread.this.post();
					}
					catch(Exception e){
						error = e;
					}
					// Runs even when post() threw, receiving that exception.
					AsyncTaskThread.this.finished(error);
				});
			}
		}
	}
}
