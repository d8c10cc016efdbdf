/*
 * Turns seek requests into clamped device seeks. seekTo marks seeking, limits the target, records
 * it, announces START_SEEK and calls setRealSeekTo. onSeekEnded clears the flag and hands back the
 * recorded target.
 */
package kr.ixtevio.lib.zoneplayer.service.player.mod;

import android.content.Context;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;

public class SeekMod extends CompatMod {

    public interface Listener {
        void changeSeekState(SeekState seekState);
    }

    private Context context;
    private Listener listener;

    public SeekMod(DogPlayer player, Context ctx, Listener lis) {
        super(player);
        context = ctx;
        listener = lis;
    }

    private boolean _isSeeking;
    private long lastSeekValue = 0;

    public synchronized void initVariable() {
        _isSeeking = false;
        lastSeekValue = 0;
    }
    public synchronized boolean isSeeking() {
        return _isSeeking;
    }

    public synchronized void setSkipTime(int s) {
        ConfigurationManager.setFastSeekTime(context.getApplicationContext(), s);
    }

    public synchronized long onSeekEnded() {
        _isSeeking = false;
        long seek = lastSeekValue;
        // Clearing the stored target means a second onSeekEnded without a new seek returns 0.
        lastSeekValue = 0;
        return seek;
    }

    public synchronized void fastRewind() {
        // The skip setting is in seconds: at 5000 ms with a 10 s skip the target is -5000, which
        // seekTo lifts to 0.
        seekTo(player2.currentTime() - ConfigurationManager.getFastSeekTime(context.getApplicationContext()) * 1000);
    }

    public synchronized void fastForward() {
        seekTo(player2.currentTime() + ConfigurationManager.getFastSeekTime(context.getApplicationContext()) * 1000);
    }

    public synchronized void seekTo(long seek) {
        _isSeeking = true;

        // Clamps run in order: study max time, three seconds before the end, then zero. With
        // duration 10000 a target of 9500 becomes 7000; with duration 2000 or an unknown 0, every
        // target ends at 0 because the floor comes last.
        if (player2.getStudyMod().isUseMaxTime() == true && seek > player2.getStudyMod().getMaxTime()) {
            seek = player2.getStudyMod().getMaxTime();
            player2.toast(
                    context.getResources().getString(R.string.toast_cannot_over_max_time)
            );
        }

        long durationNear = player2.duration() - 3000;
        if (seek > durationNear) {
            seek = durationNear;
        }
        if (seek < 0) {
            seek = 0;
        }

        lastSeekValue = seek;
        listener.changeSeekState(SeekState.START_SEEK);
        player2.setRealSeekTo(seek);
    }
}
