/*
 * Builds and wires the popup player's on-screen controls on top of the player layer: initView
 * inflates the layout, looks up every control, routes clicks to the shared player2 instance, and
 * registers the surface callback and seek-bar listener. The popup cycles through three size modes,
 * each showing a different set of controls, and every change is pushed to the resize/move manager
 * supplied by a subclass. Each control action refreshes mShowingTime while the overlay is visible,
 * which keeps the auto-hide check from hiding it. Subclasses supply the surface lifecycle, finish
 * and activity-return behaviour, and call initView once before any size or touch handling runs.
 */
package kr.ixtevio.lib.zoneplayer.service.popupplayer;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.widgets.watermark.WatermarkWidget;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

public abstract class PopupDisplay2View extends PopupDisplay1Player {
	protected static final int SYSTEM_UI = 40;
	
	/**
	 * Kept so toast can cancel the previous message before showing a new one.
	 */
	protected Toast mToast;	
	
	/**
	 * Only used as a marker: when the inflated layout contains this view, the dp-based button
	 * resizing in the size modes is skipped.
	 */
	private View sw600;
	protected View mHeader;
	protected RelativeLayout view_layout;
	private RelativeLayout middle_layout;
	protected View mLoading;
	
	protected View mFastRewind;
    protected ImageView mPlayPause;
    protected View mFastForward;    
    protected View mPlayerControlRight;
    protected TextView mRateText;
    protected View mRateUp;
    protected View mRateDown;
    protected RelativeLayout layout_seek_bar;
    protected StrokeTextView currentTime;
    protected RangeSeekBar<Integer> rangeSeekBar;
	protected StrokeTextView durationTime;
    
	private ImageView mBackBtn;
	private ImageView mFinishBtn;
	private ImageView mSizeBtn;
	
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	
	/**
	 * Forwards surface lifecycle events to the abstract hooks, and resizes the surface whenever
	 * its format or dimensions change.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {		
			@Override
		    public void surfaceCreated(SurfaceHolder holder) {
				onSurfaceCreated(holder);
			}
	        @Override
	        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	        	changeSurfaceSize();
	        }
	        @Override
	        public void surfaceDestroyed(SurfaceHolder holder) {
	        	onSurfaceDestroyed(holder);
	        }
	    };

	protected WatermarkWidget watermarkWidget;
	
	/**
	 * Taken from the saved settings when the view is constructed, then changed in place by
	 * onClickSizeBtn.
	 */
	protected PopupSizeType popupSizeType	= PlayerSettings.instance().getPopupSizeType();
	/**
	 * True while the header and controls overlay is visible; set and cleared by the overlay
	 * message handling in the subclass.
	 */
	protected boolean mShowing;
	protected int mSkipTime;
	/**
	 * Time of the last interaction while the overlay is shown; 0 once it is hidden, which stops
	 * the periodic hide check.
	 */
	protected long mShowingTime;

	/**
	 * Only reacts when the user releases the thumb, so dragging does not issue a seek for every
	 * intermediate value.
	 */
	final RangeSeekBar.OnRangeSeekBarChangeListener seekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {

        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar bar, Object value) {
            updateShowTime();
            // The seek bar range is set from the player's duration, so the released value is
            // passed straight to seekTo as a position in milliseconds.
            if (player2 != null) {
                player2.seekTo((Integer) value);
            }
        }
    };
	
	/**
	 * Pushes back the auto-hide deadline, but only while the overlay is showing, so a hidden
	 * overlay does not get a stale timestamp.
	 */
	protected void updateShowTime() {
		if (mShowing) {
			mShowingTime = System.currentTimeMillis();
		}
	}
	
	public PopupDisplay2View(Context context) {
		super(context);
	}
	
	@Override
	protected SurfaceView getSurfaceView() {
		return surfaceView;
	}
	
	protected abstract PopupDisplayResizeMoveMgr getPopupDisplayResizeMoveMgr();
	protected abstract void onSurfaceCreated(SurfaceHolder holder);
	protected abstract void onSurfaceDestroyed(SurfaceHolder holder);
	protected abstract void onClickFinishBtn();
	protected abstract void goActivityCalled(boolean checkPlaying);
	/**
	 * Empty here; called after every size change and surface change so subclasses can fit the
	 * video surface to the new popup size.
	 */
	public void changeSurfaceSize() {
	}

	/**
	 * Must run before any size change, touch or state callback, because those dereference the
	 * views looked up here without null checks.
	 */
	protected synchronized void initView() {
		inflate(getContext(), R.layout.popup_exo_player, this);
		// Fills the parent and is clickable, so onTouchEvent receives the drag and resize
		// gestures.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setClickable(true);
		
		sw600 = findViewById(R.id.popup_layout_sw600);
		
        mHeader = findViewById(R.id.player_header);
        
        view_layout 		= (RelativeLayout)findViewById(R.id.view_layout);
        middle_layout 		= (RelativeLayout)findViewById(R.id.middle_layout);
        mBackBtn			= (ImageView) findViewById(R.id.player_back);
        mFinishBtn			= (ImageView) findViewById(R.id.player_finish);
        mSizeBtn			= (ImageView) findViewById(R.id.player_size);
        mLoading 			= findViewById(R.id.player_loading);
        
        mFastRewind 		= findViewById(R.id.player_fast_rewind);
        mPlayPause 			= (ImageView) findViewById(R.id.player_play);
        mFastForward 		= findViewById(R.id.player_fast_forward);
        
        mPlayerControlRight	= findViewById(R.id.player_controller_right);
        mRateText 			= (TextView) findViewById(R.id.player_rate);
        mRateUp 			= findViewById(R.id.rate_up);
        mRateDown 			= findViewById(R.id.rate_down);
        
        mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to the full player activity, passing true so the callee can take
				// the current playing state into account.
				goActivityCalled(true);
			}
		});
        
        mFinishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickFinishBtn();
			}
		});
        
        mSizeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateShowTime();
				onClickSizeBtn();
			}
		});
        
        mFastRewind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickFastRewind();
			}
		});
        
        mFastForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickFastForward();
			}
		});
        
        mPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPlayPause();
			}
		});
        
        mRateUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPlaybackSpeedDelta(true);
			}
		});
        
        mRateDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPlaybackSpeedDelta(false);
			}
		});
        
        // surfaceView
        surfaceView = (SurfaceView) findViewById(R.id.surface_player);
        
        // When capture is not allowed, the surface is marked secure so Android keeps its content
        // out of screenshots and screen recordings.
        if (!ConfigurationManager.getAllowCapture(getContext())) {
    		surfaceView.setSecure(true);
    	}
        surfaceHolder = surfaceView.getHolder();
        // The callback is registered before the surface exists, so surfaceCreated reaches
        // onSurfaceCreated.
        surfaceHolder.addCallback(mSurfaceCallback);
        
        watermarkWidget = new WatermarkWidget(getContext(), (FrameLayout) findViewById(R.id.watermarkview));
        // The resize manager needs the watermark so it can reposition it when the popup is resized
        // or moved.
        getPopupDisplayResizeMoveMgr().setWatermarkWidget(watermarkWidget);
        
        // seekbar
        layout_seek_bar   	= (RelativeLayout)findViewById(R.id.layout_seek_bar);
        currentTime			= (StrokeTextView) findViewById(R.id.player_time);
        rangeSeekBar 	= (RangeSeekBar) findViewById(R.id.player_seek_bar);
        rangeSeekBar.setOnRangeSeekBarListener(seekBarChangeListener);
        durationTime		= (StrokeTextView) findViewById(R.id.player_length);
        
        // Applies the initial size mode from settings so the controls match it before the first
        // interaction.
        onChagneSizeBtn(false);
	}
	
	/**
	 * Sets width and height to the same pixel value converted from dp with the screen density; for
	 * example 50 dp at density 2.0 gives a 100 x 100 px view.
	 */
	private void setChangeDp(View view, int dp) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = lp.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		view.setLayoutParams(lp);
	}
	/**
	 * Cycles NORMAL to LARGE to FILL and back to NORMAL; any other value falls back to NORMAL.
	 */
	private synchronized void onClickSizeBtn() {
		switch(popupSizeType) {
		case SIZE_NORMAL:	popupSizeType = PopupSizeType.SIZE_LARGE;	break;
		case SIZE_LARGE:	popupSizeType = PopupSizeType.SIZE_FILL;	break;
		case SIZE_FILL:		popupSizeType = PopupSizeType.SIZE_NORMAL;	break;
		default:			popupSizeType = PopupSizeType.SIZE_NORMAL;	break;
		}
		onChagneSizeBtn(true);
	}
	/**
	 * Applies the current size mode: NORMAL hides speed and seek controls and pins the middle
	 * controls to the bottom, while LARGE and FILL share the same control layout and differ only
	 * in the size icon and the manager's popup size.
	 */
	private void onChagneSizeBtn(boolean autoSize) {
		switch(popupSizeType) {
		case SIZE_NORMAL:
			mRateText.setVisibility(View.GONE);
			mRateUp.setVisibility(View.GONE);
			mRateDown.setVisibility(View.GONE);
            rangeSeekBar.setVisibility(View.GONE);
			currentTime.setVisibility(View.GONE);
            durationTime.setVisibility(View.GONE);
			layout_seek_bar.setVisibility(View.GONE);
			
			mFastRewind.setVisibility(View.VISIBLE);
			mFastForward.setVisibility(View.VISIBLE);
			// The vertical rule is removed before the bottom rule is added because a
			// RelativeLayout child can otherwise carry both alignments.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)middle_layout.getLayoutParams();
			lp.removeRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			middle_layout.setLayoutParams(lp);
			
			// button sizes are only adjusted on layouts without the sw600 marker view
			if(sw600==null) {
				setChangeDp(mFastRewind, 50);
				setChangeDp(mFastForward, 50);
				setChangeDp(mPlayPause, 30);
			}
			mSizeBtn.setImageResource(R.drawable.ic_popupsize_1);
			break;
		case SIZE_LARGE:
			setSizeLarge();
			mSizeBtn.setImageResource(R.drawable.ic_popupsize_2);
			break;
		case SIZE_FILL:
			setSizeLarge();
			mSizeBtn.setImageResource(R.drawable.ic_popupsize_3);
			break;
		}

		// The manager may not be available yet; when it is, its size type must be set before
		// setDefaultPopupSize and resizePopupPlayView so the new mode is used, and the surface is
		// resized last to fit the resized popup.
		PopupDisplayResizeMoveMgr mgr = getPopupDisplayResizeMoveMgr();
		if (mgr != null) {
			mgr.setPopupSizeType(popupSizeType);
			mgr.setDefaultPopupSize();
			mgr.resizePopupPlayView();
			changeSurfaceSize();
		}
	}

	private void setSizeLarge() {
		mRateText.setVisibility(View.VISIBLE);
		mRateUp.setVisibility(View.VISIBLE);
		mRateDown.setVisibility(View.VISIBLE);
        rangeSeekBar.setVisibility(View.VISIBLE);
		currentTime.setVisibility(View.VISIBLE);
        durationTime.setVisibility(View.VISIBLE);
		layout_seek_bar.setVisibility(View.VISIBLE);
		
		mFastRewind.setVisibility(View.VISIBLE);
		mFastForward.setVisibility(View.VISIBLE);
		// Reverses the NORMAL layout rules so the middle controls are centered vertically instead
		// of bottom-aligned.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)middle_layout.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		middle_layout.setLayoutParams(lp);
		
		if(sw600==null) {
			setChangeDp(mFastRewind, 60);
			setChangeDp(mFastForward, 60);
			setChangeDp(mPlayPause, 50);
		}
	}
	/**
	 * Cancels any visible toast first, so rapid messages replace each other instead of queueing
	 * up.
	 */
	protected void toast(String msg) {
		if (getContext() == null) return;
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
		mToast.show(); 
	}
	
	/**
	 * Hands down, move, up and secondary-pointer-up to the resize/move manager and always returns
	 * true, so the popup consumes every touch.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		PopupDisplayResizeMoveMgr mgr = getPopupDisplayResizeMoveMgr();
		switch (event.getAction() & event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        	mgr.touchDown(event);	break;
        case MotionEvent.ACTION_MOVE: 
        	mgr.touchMove(event);	break;
        case MotionEvent.ACTION_UP:
        	mgr.touchUp(event);		break;
        case MotionEvent.ACTION_POINTER_UP:
        	mgr.touchPointerUp(event);	break;
        }
		return true;
    }
	private void touchDragEvent(MotionEvent event) {
	}
	
	/**
	 * Each control handler refreshes the auto-hide timer first and does nothing more when no
	 * player is attached.
	 */
	private synchronized void onClickFastRewind() {
		updateShowTime();
		if (player2 != null) player2.fastRewind();
	}
	private synchronized void onClickFastForward() {
		updateShowTime();
		if (player2 != null) player2.fastForward();
	}
	private synchronized void onClickPlayPause() {
		updateShowTime();
		if (player2 != null) player2.toggle();
	}
	private synchronized void onClickPlaybackSpeedDelta(boolean up) {
		updateShowTime();
		if (player2 != null) player2.setPlaybackSpeedDelta(up);
	}
	
}
