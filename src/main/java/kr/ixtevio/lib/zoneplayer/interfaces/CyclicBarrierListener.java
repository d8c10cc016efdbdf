package kr.ixtevio.lib.zoneplayer.interfaces;

import java.util.concurrent.BrokenBarrierException;

/**
 * The other side of the Thumbnailer's hand-over: the worker resets the barrier, hands over an
 * item whose thumbnail is ready, and waits in await() until the listener has shown it.
 */
public interface CyclicBarrierListener {
    void resetBarrier();

    void setItemToUpdate(ZoneDownloadData item);

    /**
     * This blocks the worker thread. Interruption or a broken barrier ends the wait with an
     * exception.
     */
    void await() throws InterruptedException, BrokenBarrierException;
}
