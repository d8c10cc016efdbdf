/*
 * Turns player and seek state changes into popup UI updates and runs the overlay show/hide cycle
 * through messages on playerHandler. Show and hide requests drop any queued message of the same
 * kind before posting a new one, and a check message repeats every 500 ms until the overlay has
 * gone 2500 ms without interaction. When playback ends, the popup finish settings decide whether
 * to return to the full player or show a replay/close dialog whose answers go back to the player
 * or to goActivityCalled.
 */
package kr.ixtevio.lib.zoneplayer.service.popupplayer;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.service.handler.DogPlayerHandler;
import kr.ixtevio.lib.zoneplayer.service.handler.HandlerType;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

public abstract class PopupDisplay4Handler extends PopupDisplay2View {
	/**
	 * Created with the constructing thread's looper, so dialogError's toast runs on that thread.
	 */
	protected Handler handler = new Handler();
	
	public PopupDisplay4Handler(Context context) {
		super(context);
	}
	
	/**
	 * Handler Mod
	 */
	private synchronized void onPreparedOfHandlerMod() {
		// Called once preparation finishes, asking the player to continue from the saved position.
		if (player2 != null) player2.playContinueTime(true);
    }
	
	void startLoadingAnimation() {
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
		}
	}
	
	void stopLoadingAnimation() {
		if (mLoading != null) {
			mLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The error code is placed in front of the localized finish-error message.
	 */
	private void dialogError(final int what) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				toast(what + " " + getResources().getString(R.string.dialog_message_error_finish));
			}
		});
    }
    
    /**
     * Bit 1 of the finish type applies only in NORMAL size, and bit 2 applies in every size.
     * Either one sends the user straight back to the player; for example, type 1 in LARGE size
     * matches neither check and shows the dialog.
     */
    private void dialogEndReached() {
    	int pftype = PlayerSettings.instance().getPopupFinishType();
    	switch(popupSizeType) {
    	case SIZE_NORMAL:
    		int normalGoPlayer = pftype & 1;
    		Log.v(">>>>>IMGTECH_TEST", "pftype & PopupFinishType.FINISH_TYPE_NORMAL_GO_PLAYER: " + normalGoPlayer);
    		if (normalGoPlayer > 0) {
    			goActivityCalled(true);
    			return;
    		}
    		break;
    	}
    	int allGoPlayer = pftype & 2;
    	Log.v(">>>>>IMGTECH_TEST", "pftype & PopupFinishType.FINISH_TYPE_ALL_GO_PLAYER: " + allGoPlayer);
    	if (allGoPlayer > 0) {
    		goActivityCalled(true);
			return;
    	}
    	_dialogEndReached();
    }
    
    /**
     * Any open dialog is removed first so only one end-reached dialog is shown.
     */
    private synchronized void _dialogEndReached() {
    	PopupDialog.removeSelf();
    	PopupDialog.with(getContext()
    			, 0, 0
    			, getResources().getString(R.string.dialog_message_end_reached)
				, getResources().getString(R.string.replay_first)
				, getResources().getString(R.string.close)
				, this
				, new PopupDialog.PopupDialogListener() {
					@Override
					public void onDialog(int dialogId, int dialogType, int which) {
						onDialogByPopupDialogListener(dialogId, dialogType, which);
					}
					@Override
					public void onCancel() {
						onCancelByPopupDialogListener();
					}
				});
    }
	@Override
	public synchronized void onAgainWatchingAtFirst() {
		PopupDialog.removeSelf();
	}
    /**
     * Choice 0 restarts playback from the beginning and choice 1 returns to the player activity;
     * other values are ignored.
     */
    private synchronized void onDialogByPopupDialogListener(int dialogId, int dialogType, int which) {
    	if (which == 0) {
    		if (player2 != null) player2.setAgainWatchingAtFirst();
    	}
    	else if (which == 1) {
    		goActivityCalled(false);
    	}
    }
    private synchronized void onCancelByPopupDialogListener() {
    	goActivityCalled(false);
    }

	/**
	 * Removing pending messages of the same type first means repeated calls leave at most one
	 * queued.
	 */
	protected void showOverlay() {
        playerHandler.removeMessages(HandlerType.SHOW_OVERLAY);
        playerHandler.sendEmptyMessage(HandlerType.SHOW_OVERLAY);
	}

	protected void hideOverlay() {
        playerHandler.removeMessages(HandlerType.HIDE_OVERLAY);
		playerHandler.sendEmptyMessage(HandlerType.HIDE_OVERLAY);
	}

    /**
     * Schedules the next auto-hide check 500 ms ahead, replacing any check already queued, so only
     * one polling loop runs.
     */
    private void checkOverlay() {
        playerHandler.removeMessages(HandlerType.CHECK_OVERLAY);
        playerHandler.sendEmptyMessageDelayed(HandlerType.CHECK_OVERLAY, 500);
    }

    /**
     * The drawable is an animated vector, so it is cast to Animatable and started to play the
     * morph between the two icons.
     */
    private void setPlayingUi() {
        stopLoadingAnimation();
        mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
        Animatable morphAnimation = (Animatable) mPlayPause.getDrawable();
        morphAnimation.start();
    }

    private void setPausedUi() {
        mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
        Animatable morphAnimation = (Animatable) mPlayPause.getDrawable();
        morphAnimation.start();
    }

    private void setBufferingStartUi() {
    	startLoadingAnimation();
    }

    private void setBufferingEndUi() {
    	stopLoadingAnimation();
    }

    /**
     * Clears any leftover dialog and sets the seek range to 0..duration, or 0..0 when no player is
     * attached, before playback continues.
     */
    private synchronized void setPreparedUi() {
    	PopupDialog.removeSelf();
    	
    	stopLoadingAnimation();
    	
        rangeSeekBar.setRangeValues(0, (int) (player2 != null ? player2.duration() : 0));
        
        onPreparedOfHandlerMod();
    }

	@Override
    public void onChangeSeekState(SeekState newState) {
    	switch(newState) {
    	case START_SEEK:	{
    		setBufferingStartUi();
    		break;
    		}
    	case ENDED_SEEK: {
    		setBufferingEndUi();
    		break;
    		}
    	}
    }

    @Override
    public void onChangePlayerState(PlayerState newState) {
        switch (newState) {
            case STATE_SET_SOURCE: {
                setBufferingStartUi();
                break;
            }
            // Playing also ends the loading indicator, because playback can start without a
            // separate buffering-end event.
            case STATE_PLAYING: {
                setPlayingUi();
                setBufferingEndUi();
                break;
            }
            case STATE_PAUSED: {
                setPausedUi();
                break;
            }
            case STATE_PREPARED: {
                setPreparedUi();
                break;
            }
            // The pause icon is shown before the end-of-playback handling, which may leave the
            // popup or open the dialog.
            case STATE_ENDED: {
            	setPausedUi();
            	dialogEndReached();
                break;
            }
        }
    }
    
    @Override
    public void onChangeVideoSize(int videoWidth, int videoHeight) {
    }

    @Override
    public void onChangePlaybackSpeed(float playbackSpeed) {
        mRateText.setText("X " + Lib.formatRateString(playbackSpeed));
    }

    @Override
    public void onChangeCurrentTime(long currentTime) {
        // Position is in milliseconds, matching the seek bar range; the watermark is refreshed on
        // each time update.
        rangeSeekBar.setCurrentValue((int)currentTime);
        this.currentTime.setText(Lib.millisToString(currentTime));
        
        watermarkWidget.update();
    }

    @Override
    public void onChangeDuration(long duration, long bufferedPosition) {
        rangeSeekBar.setRangeValues(0, (int)duration);
        durationTime.setText(Lib.millisToString(duration));
    }
    
    private synchronized void onHandleMessageByDogPlayerHandler(HandlerType hType, Message msg, WeakHandler activity) {
		switch (hType) {
		case SHOW_OVERLAY:
			// The first show sets the play/pause icon from the player state, reveals the controls
			// and starts the auto-hide polling; a repeated show only refreshes the timestamp
			// because polling is already running.
			if (!mShowing) {
				mShowing = true;
				if (player2 != null && player2.isPlaying()) {
					mPlayPause.setImageResource(R.drawable.ic_pause);
				} else {
					mPlayPause.setImageResource(R.drawable.ic_play);
				}
				
				mHeader.setVisibility(View.VISIBLE);
				view_layout.setVisibility(View.VISIBLE);
		        mPlayerControlRight.setVisibility(View.VISIBLE);
			    layout_seek_bar.setVisibility(View.VISIBLE);
				
				mShowingTime = System.currentTimeMillis();
				checkOverlay();
			}
			else {
	            mShowingTime = System.currentTimeMillis();
			}

			break;
		case HIDE_OVERLAY:
			if (mShowing) {
				mHeader.setVisibility(View.GONE);
				view_layout.setVisibility(View.GONE);
	        	mPlayerControlRight.setVisibility(View.GONE);
				// seekbar
		        layout_seek_bar.setVisibility(View.GONE);
				
				// Resetting the timestamp to 0 makes any queued check stop without scheduling
				// another.
				mShowing = false;
	            mShowingTime = 0;
			}
			break;
		case CHECK_OVERLAY:
			// Example: shown at t = 0, checks at 500, 1000 ... 2500 ms reschedule; at 3000 ms the
			// gap is over 2500 and the overlay hides. Each control action moves mShowingTime
			// forward and restarts the count.
			if (mShowing && mShowingTime > 0) {
				if ((System.currentTimeMillis() - mShowingTime) > 2500) {
					hideOverlay();
				}
				else {
	                checkOverlay();
				}
			}
			break;
		case PREPARED_ERROR: {
			// The error is reported only when a player exists and is not already playing.
			if (player2 == null || player2.isPlaying()) break;
			dialogError(100);
			break;
			}
		case FADE_OUT: {
			hideOverlay();
			break;
			}
		}
	}
    
    /**
     * Every message type is routed to the synchronized handler above, so overlay state changes run
     * one at a time.
     */
    protected final DogPlayerHandler playerHandler = new DogPlayerHandler(new DogPlayerHandler.DogPlayerHandlerListener() {
		@Override
		public void handleMessage(HandlerType hType, Message msg, WeakHandler activity) {
			onHandleMessageByDogPlayerHandler(hType, msg, activity);
		}
	});
}
