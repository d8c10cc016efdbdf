/*
 * Resumes playback at a saved position. source stores the time and initVariable resets the flow to
 * INIT. playContinueTime then either asks the listener to show a dialog or seeks. The next seek
 * end finishes the flow by playing or pausing, as the autoplay flag says.
 */
package kr.ixtevio.lib.zoneplayer.service.player.mod;

import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;

public class ContinueTimeMod extends CompatMod {

    public enum STATE {
        INIT    (0),
        BEGIN   (1),
        COMPLETE(2);

        private final int value;

        private STATE(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    public interface Listener {
        void changePlayerState(PlayerState playerState);
        void showContinueTimeDialog(long res);
    }

    private Listener listener;

    public ContinueTimeMod(DogPlayer player, Listener listener) {
        super(player);

        this.listener = listener;
    }

    // variables.

    private boolean iCalledPlayContinueTimeAutoplay = true;
    /**
     * Null until initVariable runs; a null state fails the INIT test in playContinueTime and takes
     * the seek-to-zero branch.
     */
    private STATE iCalledPlayContinueTime;
    private long lastContinueMillisecond;

    public void initVariable() {
        iCalledPlayContinueTime = STATE.INIT;
    }

    public STATE getCalledPlayContinueTime() {
        return iCalledPlayContinueTime;
    }

    public long getContinueTime() {
        return lastContinueMillisecond;
    }

    public void source(long continueTime) {
        iCalledPlayContinueTimeAutoplay = true;
        lastContinueMillisecond = continueTime;
    }

    // functions.

    public void playContinueTime(boolean autoPlay, boolean showDialog) {
        long continueTime = lastContinueMillisecond;
        // Clamps only once a duration is known: with duration 60000, a saved 70000 becomes 0 and
        // restarts, while exactly 60000 is kept.
        if (player2.duration() > 0 && player2.duration() - continueTime < 0) {
            continueTime = 0;
        }

        iCalledPlayContinueTimeAutoplay = autoPlay;
        // Only the first call after initVariable with a positive time resumes; any other call
        // still enters BEGIN but seeks to 0.
        if (iCalledPlayContinueTime == STATE.INIT && continueTime > 0) {
            iCalledPlayContinueTime = STATE.BEGIN;
            if (showDialog == true) {
                // No seek is issued on the dialog path; since the state is already BEGIN,
                // whichever seek follows completes the flow.
                listener.showContinueTimeDialog(continueTime);
            } else {
                player2.seekTo(continueTime);
            }
        } else {
            iCalledPlayContinueTime = STATE.BEGIN;
            player2.seekTo(0);
        }
    }

    public void onSeekEnded() {
        // Any seek end during BEGIN completes the flow, even one not started here; the state then
        // stays COMPLETE until initVariable.
        if (iCalledPlayContinueTime == STATE.BEGIN) {
            iCalledPlayContinueTime = STATE.COMPLETE;
            if (iCalledPlayContinueTimeAutoplay == true) {
                if (player2.isPlaying() == true) {
                    listener.changePlayerState(PlayerState.STATE_PLAYING);
                } else {
                    player2.play();
                }
            } else {
                if (player2.isPlaying() == true) {
                    player2.pause();
                } else {
                    listener.changePlayerState(PlayerState.STATE_PAUSED);
                }
            }
        }
    }
}
