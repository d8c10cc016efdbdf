/*
 * Base layer of the popup view: it owns the attached DogPlayer and registers itself as that
 * player's listener. openPopup swaps in a new player and shows the surface; closePopup detaches it
 * and hides the surface. Subclasses supply the surface and the state callbacks. Network,
 * permission, retry and generic player events are ignored here unless a subclass overrides them.
 */
package kr.ixtevio.lib.zoneplayer.service.popupplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerEvent;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerListener;
import kr.ixtevio.lib.zoneplayer.service.player.PlayerErrorType;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;

public abstract class PopupDisplay1Player extends RelativeLayout implements DogPlayerListener {
    protected DogPlayer player2;
    protected Uri lastUriData;

    public PopupDisplay1Player(Context context) {
        super(context);
    }

    public synchronized void openPopup(DogPlayer player, Uri uri) {
        // detach and pause the previously attached player
        if (player2 != null) {
            player2.removeDogPlayerListener(this);
            player2.pause();
        }

        // The new player must be non-null, since it is registered as a listener right away.
        this.lastUriData = uri;

        this.player2 = player;
        player2.addDogPlayerListener(this);

        getSurfaceView().setVisibility(VISIBLE);
    }

    /**
     * Unlike openPopup, this detaches without pausing, so playback goes on unless the caller
     * pauses; the surface is hidden even when no player is attached.
     */
    public synchronized void closePopup() {
        if (player2 != null) {
            player2.removeDogPlayerListener(this);
            player2 = null;
        }

        getSurfaceView().setVisibility(GONE);
    }

    protected void log(String msg) {
        Log.v(">>>>>>", "[PopupDisplay] " + msg);
    }

    protected abstract SurfaceHolder getSurfaceHolder();

    protected abstract SurfaceView getSurfaceView();

    @Override
    public abstract void onChangePlayerState(PlayerState playerState);

    @Override
    public abstract void onChangeDuration(long duration, long currentTime);

    @Override
    public abstract void onChangeCurrentTime(long currentTime);

    @Override
    public abstract void onChangeSeekState(SeekState seekState);

    @Override
    public abstract void onChangeVideoSize(int width, int height);

    @Override
    public abstract void onChangePlaybackSpeed(float playbackSpeed);

    /**
     * Empty implementations, so these events have no effect on the popup unless a subclass
     * overrides them.
     */
    @Override
    public void onDogPlayerEvent(DogPlayerEvent event) {
    }

    @Override
    public void onPermissionMobileNetwork() {
    }

    @Override
    public void onRetrySource(PlayerErrorType errorType, int retrySourceCount) {
    }

    @Override
    public void onDisableAllNetwork() {
    }

    @Override
    public void onAirplainMode() {
    }
}
