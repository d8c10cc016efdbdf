/*
 * Each setOn method copies its arguments into final locals and posts a Runnable that calls the
 * matching DogPlayerListenerManager callback once the handler's looper reaches it. handler.post
 * returns at once, so the caller never waits for listener code. The player given to the
 * constructor is kept by CompatMod, and these methods do not use it.
 */
package kr.ixtevio.lib.zoneplayer.service.player.mod;

import android.os.Handler;

import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerEvent;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerListenerManager;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;

/**
 * Relays the engine's events to the listener manager on the handler's thread. Every event is
 * posted, also when it is raised on that thread, so listeners get them in the order they were
 * raised.
 */
public class LooperMod extends CompatMod {

    /**
     * Its looper sets the thread that every callback runs on. Events queue behind any other
     * messages already posted to this handler.
     */
    private Handler handler;
    private DogPlayerListenerManager listenerManager;

    public LooperMod(DogPlayer player, Handler h, DogPlayerListenerManager manager) {
        super(player);

        handler = h;
        listenerManager = manager;
    }

    public void setOnChangeVideoSize(final int width, final int height) {
        handler.post(new Runnable() {
            public void run() {
                listenerManager.onChangeVideoSize(width, height);
            }
        });
    }

    public void setOnChangePlayerState(final PlayerState playerState) {
        handler.post(new Runnable() {
            public void run() {
                listenerManager.onChangePlayerState(playerState);
            }
        });
    }

    public void setOnChangeSeekState(final SeekState seekState) {
        handler.post(new Runnable() {
            public void run() {
                listenerManager.onChangeSeekState(seekState);
            }
        });
    }

    /**
     * Duration and offset go to the listeners unchanged; nothing is converted here.
     */
    public void setOnChangeDuration(final long duration, final long offset) {
        handler.post(new Runnable() {
            public void run() {
                listenerManager.onChangeDuration(duration, offset);
            }
        });
    }

    /**
     * Each time update is its own post, so a listener sees every value in turn, not only the
     * latest one.
     */
    public void setOnChangeCurrentTime(final long currentTime) {
        handler.post(new Runnable() {
            public void run() {
                listenerManager.onChangeCurrentTime(currentTime);
            }
        });
    }

    public void setOnChangePlaybackSpeed(final float playbackSpeed) {
        handler.post(new Runnable() {
            public void run() {
                listenerManager.onChangePlaybackSpeed(playbackSpeed);
            }
        });
    }

    /**
     * The enum constant itself is passed, so a listener that calls getContinueTime reads the value
     * set last, which can be newer than the one set when this was posted.
     */
    public void setOnDogPlayerEvent(final DogPlayerEvent dogPlayerEvent) {
        handler.post(new Runnable() {
            public void run() {
                listenerManager.onDogPlayerEvent(dogPlayerEvent);
            }
        });
    }
}
