/*
 * Fans out player callbacks to every registered listener: the manager implements DogPlayerListener
 * itself, so the player makes one call and each listener in the list gets the same call in
 * registration order. Add, remove and release are synchronized. They work on a copy-on-write list,
 * so a dispatch loop never sees the list change under it. Each listener call is wrapped in its own
 * try/catch, so an exception from one listener is logged and printed, and the listeners after it
 * are still called.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;

public class DogPlayerListenerManager implements DogPlayerListener {
    /**
     * Placed in brackets in front of every message written by log.
     */
    public static final String TAG_NAME = "FoxPlayerListenerManager";
    /**
     * Copy-on-write: each add or remove copies the array, and a running for-each keeps the array
     * it started with.
     */
    private CopyOnWriteArrayList<DogPlayerListener> dogPlayerListeners = new CopyOnWriteArrayList<DogPlayerListener>();
    public DogPlayerListenerManager() {}
    public synchronized void release() {
        // Swaps in a new empty list instead of clearing the old one, so a dispatch loop already
        // running finishes over the old listeners.
        dogPlayerListeners = new CopyOnWriteArrayList<DogPlayerListener>();
    }
    public synchronized void addDogPlayerListener(DogPlayerListener listener) {
        if(listener == null) {
            return;
        }
        // A listener that is already registered is removed first, so it is held once and moves to
        // the end of the order: with [A, B], adding A gives [B, A].
        if(dogPlayerListeners.contains(listener) == true) {
            dogPlayerListeners.remove(listener);
        }
        dogPlayerListeners.add(listener);
    }
    public synchronized void removeDogPlayerListener(DogPlayerListener listener) {
        if(listener == null) {
            return;
        }
        // Removing a null or unregistered listener does nothing.
        if(dogPlayerListeners.contains(listener) == false) {
            return;
        }
        dogPlayerListeners.remove(listener);
    }

    @Override
    public synchronized void onChangeVideoSize(int width, int height) {
        // Listeners are called in registration order over the list as it was when the loop began,
        // so a listener may add or remove listeners from inside its callback.
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            // The try sits inside the loop so that one failing listener does not keep the
            // remaining listeners from being called.
            try {
                dogPlayerListener.onChangeVideoSize(width, height);
            } catch(Exception e) {
                // getMessage may be null; string concatenation then logs the text "null".
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onChangeSeekState(SeekState seekState) {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onChangeSeekState(seekState);
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onChangePlayerState(PlayerState playerState) {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onChangePlayerState(playerState);
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onChangePlaybackSpeed(float newPlaybackSpeed) {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onChangePlaybackSpeed(newPlaybackSpeed);
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the methods above, this one and the ones below are not synchronized, so the old list
     * can be read after release runs on another thread.
     */
    @Override
    public void onChangeCurrentTime(long currentTime) {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onChangeCurrentTime(currentTime);
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChangeDuration(long newDuration, long duration) {
        // Both duration values are passed to each listener unchanged.
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onChangeDuration(newDuration, duration);
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDogPlayerEvent(DogPlayerEvent dogPlayerEvent) {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onDogPlayerEvent(dogPlayerEvent);
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAgainWatchingAtFirst() {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onAgainWatchingAtFirst();
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    protected void log(String msg) {
        // Verbose log with the fixed tag ">>>>>>" and a message such as
        // "[FoxPlayerListenerManager] text".
        Log.v(">>>>>>", "["+TAG_NAME+"] " + msg);
    }

    @Override
    public void onPermissionMobileNetwork() {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onPermissionMobileNetwork();
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDisableAllNetwork() {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onDisableAllNetwork();
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAirplainMode() {
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onAirplainMode();
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRetrySource(PlayerErrorType playerErrorType, int errorCodeHttpStatus) {
        // ExoPlayer2 calls this after its retry delay, passing the HTTP response code for an HTTP
        // status error and 0 for the other error types.
        for(DogPlayerListener dogPlayerListener : dogPlayerListeners) {
            try {
                dogPlayerListener.onRetrySource(playerErrorType, errorCodeHttpStatus);
            } catch(Exception e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
    }
} // end of class
