/*
 * Wraps one worker thread that runs background() then finished(). onInterrupted() is called when
 * sleep() catches an InterruptedException, and again after background() if the interrupt flag is
 * still set and nothing was recorded yet.
 */
package pellabex.android.util;

public abstract class SolahThread {
	private StartThread startThread = null;
	private boolean calledOnInterrupted = false;
	
	public SolahThread(){
		startThread = new StartThread();
		calledOnInterrupted = false;
	}
	/**
	 * The Thread is created once in the constructor, so a second start() throws
	 * IllegalThreadStateException.
	 */
	public synchronized void start(){
		calledOnInterrupted = false;
		startThread.start();
	}
	public synchronized void interrupt(){
		if(startThread!=null) startThread.interrupt();
	}
	public synchronized boolean isInterrupted(){
		return startThread.isInterrupted();
	}
	
    protected abstract void background();
    protected abstract void finished();
    	
	/**
	 * Thread.sleep clears the interrupt flag when it throws, so the false return, not
	 * isInterrupted(), is the signal to stop.
	 */
	protected boolean sleep(long millis){
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException e) {
			onInterrupted();
			return false;
		}
	}
	protected synchronized void onInterrupted(){
		calledOnInterrupted = true;
	}
	private synchronized boolean isCalledOnInterrupted(){
		return calledOnInterrupted;
	}
	
	private class StartThread extends Thread{		
		public StartThread(){}
		@Override
		public void run(){
			SolahThread.this.background();
			// Skipped when sleep() has already recorded the interruption.
			if(this.isInterrupted() && !isCalledOnInterrupted()){
				SolahThread.this.onInterrupted();
			}
			SolahThread.this.finished();
		}
	}
}
