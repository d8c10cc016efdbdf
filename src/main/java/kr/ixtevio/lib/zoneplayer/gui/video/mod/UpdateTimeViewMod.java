/*
 * Fills the position and duration text views beside the seek bar. The format comes from the
 * PlayerSettings time display type and from whether the player is DVR. Tapping the duration view
 * toggles remaining-time mode and redraws at once. The display type also sets the layout:
 * EXTENDS_LIKE_EBS hides the position view and stretches the seek bar up to the duration view.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.view.View;
import android.widget.RelativeLayout;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Base2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.widget.BaseSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

public class UpdateTimeViewMod {
	private final StrokeTextView mTime;
	private final StrokeTextView mDuration;
	private boolean mDisplayRemainingTime;
	
	private final Dog2Activity activity;
	private final BaseSeekBar seekBar;

	public UpdateTimeViewMod(Base2Activity activity, BaseSeekBar seekbar) {
		this.activity = (Dog2Activity) activity;
		this.seekBar = seekbar;
		
		mDisplayRemainingTime = false;
		mTime = (StrokeTextView) activity.findViewById(R.id.player_time);
		mDuration = (StrokeTextView) activity.findViewById(R.id.player_length);
		mDuration.setOnClickListener(mRemainingTimeListener);
		
		initDisplayType();
	}
	
	/**
	 * A tap calls activity.showOverlay(8000), flips remaining-time mode, reapplies the layout and
	 * redraws using the player's duration as the time value. It does nothing when there is no
	 * player.
	 */
	private final View.OnClickListener mRemainingTimeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DogPlayer player = (DogPlayer) activity.getPlayer();
			if (player == null) return;
			
			activity.showOverlay(8000);
			mDisplayRemainingTime = !mDisplayRemainingTime;
			initDisplayType();
			
			updateCurrent(player.duration());
		}
	};
	
	/**
	 * Reads the setting each time it is called, so a changed display type takes effect on the next
	 * tap.
	 */
	private void initDisplayType() {
		switch (PlayerSettings.instance().getTimeDisplayType()) {
		case EXTENDS:
			mTime.setVisibility(View.VISIBLE);
			break;
		case EXTENDS_LIKE_EBS:
			mTime.setVisibility(View.GONE);
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
			// The seek bar now runs from the parent's left edge to the duration view, filling the
			// space of the hidden position view.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.player_length);
			seekBar.setLayoutParams(layoutParams);
			break;
		default:
			mTime.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Does nothing when no player is attached.
	 */
	public void updateCurrent(long timeMs) {
		DogPlayer player = (DogPlayer) activity.getPlayer();
		if (player != null)
			updateCurrent(timeMs, player.duration());
	}
	
	public void updateCurrent(long timeMs, long durationMs) {
		String time = Lib.millisToString(timeMs);
		String duration = "";
		
		final DogPlayer player = (DogPlayer) activity.getPlayer();
		
		// dvr인 경우
		if (player != null && player.isDVR()) {
			// DVR shows how far playback is behind live. For example, duration 600000 and time
			// 540000 give "- " plus millisToString(60000), with "LIVE" in the duration view.
			time = "- " + Lib.millisToString(durationMs - timeMs);
			duration = "LIVE";
		} else {
			
			switch (PlayerSettings.instance().getTimeDisplayType()) {
				case EXTENDS:
					// A negative duration is treated as unknown and leaves the duration view
					// empty.
					if (mDisplayRemainingTime && durationMs >= 0) {
						duration = "- "  + Lib.millisToString(durationMs - timeMs);
					} else {
						if (durationMs >= 0) {
							duration = Lib.millisToString(durationMs);
						} else {
							duration = "";
						}
					}
					break;
				case EXTENDS_LIKE_EBS:
					if (mDisplayRemainingTime && durationMs >= 0) {
							duration = "- " + Lib.millisToString(durationMs - timeMs);
					} else {
						if (durationMs >= 0) {
							// The position view is hidden in this mode, so both values go in the
							// duration view as "position/total".
							duration = Lib.millisToString(timeMs) + "/" + Lib.millisToString(durationMs);
						} else {
							duration = "";
						}
					}
					break;
				default:
					// Unlike the modes above, the default case formats the duration even when it
					// is negative.
					duration = Lib.millisToString(durationMs);
					break;
			}
		}
		// The position view is always updated, even when it is hidden.
		mTime.setText(time);
		mDuration.setText(duration);
	}
		
}
