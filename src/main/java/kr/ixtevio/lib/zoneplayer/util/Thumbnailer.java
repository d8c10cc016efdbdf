/*
 * Runs one background worker that takes queued download items and grabs a frame from each item's
 * playURL. It scales the frame to the configured size and stores it on the item and in the shared
 * bitmap cache, keyed by filePath. addJob enqueues under the lock and signals the worker, which
 * blocks on the condition while the queue is empty. After each finished item, the worker hands it
 * to the listener and waits on the listener's barrier before taking the next one. stop ends the
 * worker by setting a flag and interrupting it.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kr.ixtevio.lib.zoneplayer.interfaces.CyclicBarrierListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;

public class Thumbnailer implements Runnable {

    private final Queue<ZoneDownloadData> mItems = new LinkedList<>();

    protected Thread mThread;
    private CyclicBarrierListener listener;
    /**
     * Checked at the top of each worker pass; stop sets it and also interrupts, so a blocked wait
     * exits too.
     */
    private boolean isStopping = false;
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    public static final int IMAGE_WIDTH = 100;
    public static final int IMAGE_HEIGHT = 60;

    /**
     * Scale target for every frame, 100x60 unless given to the constructor.
     */
    private int mWidth = IMAGE_WIDTH;
    private int mHeight = IMAGE_HEIGHT;

    private BitmapCache cache;

    public Thumbnailer(Context context){
        cache = BitmapCache.getInstance(context);
    }

    public Thumbnailer(Context context, int imageWidth, int imageHeight) {
        this(context);
        mWidth = imageWidth;
        mHeight = imageHeight;
    }

    public void start(CyclicBarrierListener listener) {
        // After a stop, waits for the old worker to end so a fresh thread can be created below. If
        // a worker is still running, the call leaves it and its listener in place.
        if (isStopping && mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        isStopping = false;
        if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
            this.listener = listener;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    public void stop() {
        isStopping = true;

        if (mThread != null)
            mThread.interrupt();
    }

    public void clearJobs(){
        lock.lock();
        mItems.clear();
        lock.unlock();
    }

    public void addJob(ZoneDownloadData item) {
        // Skips only items both cached and already parsed; any other item is queued, even if it is
        // already in the queue.
        if(cache.getBitmapFromMemCache(item.filePath) != null && item.pictureParsed == 1){
            return;
        }

        lock.lock();
        mItems.add(item);
        notEmpty.signal();
        lock.unlock();
    }

    @Override
    public void run() {
        ZoneDownloadData item;
        Bitmap bitmap;
        while (!isStopping) {

            listener.resetBarrier();

            lock.lock();
            // A loop rather than an if, so the queue is rechecked after every wakeup.
            while (mItems.size() == 0) {
                try {
                    notEmpty.await();
                } catch (InterruptedException e) {
                    Lib.log("interruption probably requested by stop()");
                    // The lock is held here, so it must be released before returning.
                    lock.unlock();
                    listener = null;
                    return;
                }
            }
            item = mItems.poll();
            lock.unlock();

            int width = mWidth;
            int height = mHeight;

            String path = item.playURL;

            if (path == null) continue;

            MediaMetadataRetriever media = new MediaMetadataRetriever();

            try {
                media.setDataSource(path);
                bitmap = media.getFrameAtTime();
            } catch (RuntimeException e) {
                Lib.log("could not read a frame from " + path);
                bitmap = null;
            }

            // Release runs whether or not the frame read succeeded.
            try {
                media.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            if (bitmap == null) continue;

            // Aspect ratio is not kept: a 1920x1080 frame becomes 100x60.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (bitmap == null) continue;

            // Marks the item so a later addJob can skip it once its bitmap is cached.
            item.pictureParsed = 1;
            item.picture = bitmap;

            cache.addBitmapToMemCache(item.filePath, bitmap);
            listener.setItemToUpdate(item);
            // wait until the listener has handled the updated item
            try {
                // An interrupt from stop or a broken barrier ends the worker loop.
                listener.await();
            } catch (InterruptedException e) {
                Lib.log("interruption probably requested by stop()");
                break;
            } catch (BrokenBarrierException e) {
                Lib.log("Unexpected BrokenBarrierException");
                e.printStackTrace();
                break;
            }
        }
        listener = null;
    }

}
