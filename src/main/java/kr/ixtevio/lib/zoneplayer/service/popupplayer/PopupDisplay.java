/*
 * A floating popup video view. openPopup attaches a DogPlayer through the inherited openPopup and
 * sizes the view with the resize/move manager from the video's dimensions. It then replays the
 * player's current state into the controls on playerHandler and starts orientation tracking. Touch
 * events from the resize manager toggle the overlay controls, and orientation changes are posted
 * to playerHandler before the view is resized. closePopup releases the surface, detaches the
 * player, removes the view from the WindowManager once and stops orientation tracking.
 * goActivityCalled closes the popup and relaunches the full player activity with the last URI.
 */
package kr.ixtevio.lib.zoneplayer.service.popupplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Timer;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;

public class PopupDisplay extends PopupDisplay4Handler {
    private boolean isSurfaceCreated;
    protected boolean _isOpenPopup = false;
    /**
     * Each resize/move event flips overlay visibility, whatever the touch mode or size.
     */
    private final PopupDisplayResizeMoveMgr.ResizeMoveMgrListener resizeMoveMgrListener = new PopupDisplayResizeMoveMgr.ResizeMoveMgrListener() {
        @Override
        public void onEvent(MotionEvent event, PopupDisplayResizeMoveMgr.TouchMode touchMode, int width, int height) {
            if (mShowing == false) {
                showOverlay();
            } else {
                hideOverlay();
            }
        }
    };
    private Timer timer = new Timer();
    protected PopupDisplayResizeMoveMgr mResizeMoveMgr = new PopupDisplayResizeMoveMgr(this, popupSizeType, resizeMoveMgrListener);
    private PopupOrientationMod orientationMod = new PopupOrientationMod(new PopupOrientationMod.Listener() {
        @Override
        public void onChangeOrientation(int currentOrientation) {
            final int orientation = currentOrientation;
            // Posted to playerHandler so the resize manager is updated on that handler's thread
            // rather than on whichever thread reports the orientation.
            playerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResizeMoveMgr.onUpdateOrientation(orientation);
                }
            });
        }
    });

    public PopupDisplay(Context context) {
        super(context);
        initView();
    }

    public synchronized boolean isOpened() {
        return _isOpenPopup;
    }

    @Override
    public synchronized void openPopup(DogPlayer player, Uri lastUriData) {
        super.openPopup(player, lastUriData);

        _isOpenPopup = true;

        mResizeMoveMgr.open(this, player.getVideoWidth(), player.getVideoHeight());

        // initOpenPopup runs later on playerHandler, after this method returns, using the player
        // set by the inherited openPopup.
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                initOpenPopup();
            }
        });

        orientationMod.open(getContext());
    }

    /**
     * Pushes a snapshot of the player through the same callbacks its events use, so the controls
     * are right before the next event arrives. Buffering maps to START_SEEK and anything else to
     * ENDED_SEEK. The watermark comes from the source's ZonePlayerData, or is cleared with null
     * when there is none.
     */
    private synchronized void initOpenPopup() {
        if (player2 != null) {
            onChangeCurrentTime(player2.currentTime());
            onChangeDuration(player2.duration(), player2.currentTime());
            onChangePlayerState(player2.isPlaying() ? PlayerState.STATE_PLAYING : PlayerState.STATE_PAUSED);
            onChangeSeekState(player2.isBuffering() ? SeekState.START_SEEK : SeekState.ENDED_SEEK);
            onChangePlaybackSpeed(player2.getPlaybackSpeed());

            ZonePlayerData data = (player2.getSourceData() != null) ? player2.getSourceData().getZonePlayerData() : null;
            if (data != null) {
                watermarkWidget.setWatermarkConfigure(data.watermarkData);
            } else {
                watermarkWidget.setWatermarkConfigure(null);
            }
        }

        mResizeMoveMgr.resizePopupPlayView();
    }

    @Override
    public synchronized void closePopup() {
        // Runs before super.closePopup because the base closePopup in PopupDisplay1Player sets
        // player2 to null, after which clearSurfaceHolder would have no player to clear.
        clearSurfaceHolder();
        super.closePopup();

        // Guarded by the open flag, so repeated closes remove the view and drop keep-screen-on
        // only once.
        if (_isOpenPopup) {
            WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (mWindowManager != null) {
                mWindowManager.removeView(this);
            }
            setKeepScreenOn(false);
            _isOpenPopup = false;
        }

        orientationMod.close();
    }

    private synchronized void clearSurfaceHolder() {
        if (player2 != null) {
            player2.clearSurfaceHolder(surfaceHolder);
        }
    }

    private synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (player2 != null) {
            player2.setSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    protected void onSurfaceCreated(SurfaceHolder surfaceHolder) {
        isSurfaceCreated = true;
        this.surfaceHolder = surfaceHolder;

        setSurfaceHolder(surfaceHolder);
    }

    @Override
    protected void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        isSurfaceCreated = false;
    }

    @Override
    protected synchronized SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    protected PopupDisplayResizeMoveMgr getPopupDisplayResizeMoveMgr() {
        return mResizeMoveMgr;
    }

    @Override
    protected void goActivityCalled(boolean fullMode) {
        boolean playerWillBeClosed = false;
        // A full-mode return never asks the player to close; otherwise the popup finish type
        // setting decides.
        if (!fullMode) {
            PlayerSettings playerSettings = PlayerSettings.instance();
            int pftype = playerSettings.getPopupFinishType();
            // bit 4: close popup and exit player
            pftype &= 4;

            Log.v(">>>>>IMGTECH_TEST", "pftype & PopupFinishType.FINISH_TYPE_CLOSE_AND_EXIT_PLAYER: " + pftype);

            // Example: a finish type of 6 masks to 4 and marks the player for closing, while 3
            // masks to 0.
            if (pftype > 0) {
                playerWillBeClosed = true;
            } else {
                playerWillBeClosed = false;
            }
        }

        // The popup is closed, detaching the player, before the activity is started.
        closePopup();

        Intent intent = new Intent(getContext().getApplicationContext(), CustomPlayer.getPlayerClass());
        intent.setAction("ACTION_RETURN_FROM_POPUP");
        // The last URI goes as intent data so the player activity can reopen the same source;
        // exactly one of the two extras below is set.
        intent.setData(lastUriData);

        if (playerWillBeClosed) {
            intent.putExtra("INTENT_WILL_BE_CLOSE_FROM_POPUP_PLAYER", playerWillBeClosed);
        } else {
            intent.putExtra("INTENT_FROM_POPUP_PLAYER", true);
        }

        // CLEAR_TOP with SINGLE_TOP brings an existing player activity in the task to the top
        // instead of stacking a new one, and NEW_TASK is needed because the start comes from a
        // non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getContext().startActivity(intent);

        log("goActivityCalled");
    }

    @Override
    protected synchronized void onClickFinishBtn() {
        if (player2 != null)
            player2.pause();

        closePopup();
    }
}
