/*
 * Sizes and places a floating overlay window holding a PopupDisplay, and moves it as the user
 * drags. The constructor builds the window layout parameters and computes a default size from the
 * screen width, the chosen size type and the video aspect ratio. open then adds the view to the
 * WindowManager. Touch handlers track a drag mode and feed raw-coordinate deltas into the shared
 * PopupSize, which setPopupPosition clamps to the screen. resizePopupPlayView copies that
 * PopupSize into the layout parameters and pushes them to the window, and orientation updates swap
 * the measured screen size and recompute the default size.
 */
package kr.ixtevio.lib.zoneplayer.service.popupplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import kr.ixtevio.lib.zoneplayer.gui.widgets.watermark.WatermarkWidget;

public class PopupDisplayResizeMoveMgr {
    /**
     * Optional; when set, it is resized to the popup's width and height each time the layout
     * parameters are rebuilt from popupSize.
     */
    private WatermarkWidget watermarkWidget;
    private Context mParentContext;
    /**
     * Window parameters passed to addView in open and to updateViewLayout afterwards; their x, y,
     * width and height mirror popupSize.
     */
    private WindowManager.LayoutParams mParams;
    private ResizeMoveMgrListener mListener;

    private PopupSizeType popupSizeType;
    private PopupSize popupSize;

    /**
     * Starts as ORIENTATION_UNDEFINED, so getDisplaySize returns the display size unswapped until
     * onUpdateOrientation is called.
     */
    private int orientation;
    /**
     * Raw screen coordinates of the previous touch event; touchMove replaces them after each step,
     * so every move applies only the delta since the last event.
     */
    private float startX;
    private float startY;
    /**
     * DRAG after touchDown, ZOOM after a second pointer goes down, NONE once a pointer lifts or
     * the gesture ends; touchMove moves the popup only in DRAG.
     */
    private TouchMode mode;
    private PopupDisplay parentView;

    // Remember some things for zooming
    private double oldDist;
    private double newDist;

    /**
     * Video size in pixels given to open; while either value is 0 the size helpers fall back to a
     * 0.56 height-to-width ratio.
     */
    int videoWidth;
    int videoHeight;

    public enum TouchMode {
        NONE(0), DRAG(1), ZOOM(2);

        private final int value;

        private TouchMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Order matters: popupSizeType and parentView must be set before the final setDefaultPopupSize
     * call, which reads the size type and the parent's context and display.
     */
    public PopupDisplayResizeMoveMgr(PopupDisplay parentView, PopupSizeType popupSizeType, ResizeMoveMgrListener mListener) {
        this.popupSizeType = popupSizeType;

        this.mListener = mListener;
        mParentContext = null;
        startX = 0;
        startY = 0;
        oldDist = 1;
        newDist = 1;
        popupSize = null;
        orientation = Configuration.ORIENTATION_UNDEFINED;
        mode = TouchMode.NONE;
        this.parentView = parentView;

        mParentContext = parentView.getContext();

        // Builds LayoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }

        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, matching
        // the left and top stored in PopupSize.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = 10;
        mParams.height = 10;

        setDefaultPopupSize();
    }
    public void setWatermarkWidget(WatermarkWidget watermarkWidget) {
        this.watermarkWidget = watermarkWidget;
    }
    /**
     * Stores the video size for later aspect-ratio calculations but does not recompute the popup
     * size; the view is added with whatever mParams hold at this point. Returns without adding the
     * view when no WindowManager is available.
     */
    public void open(View view, int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }

        Point deviceSize = new Point();
        wm.getDefaultDisplay().getSize(deviceSize);

        wm.addView(view, mParams);

        //set screeon on
        view.setKeepScreenOn(true);
    }
    public void setPopupSizeType(PopupSizeType popupSizeType) {
        this.popupSizeType = popupSizeType;
    }
    /**
     * Height for a given width from the video aspect ratio; width 540 with a 1920x1080 video gives
     * 540 × 0.5625 = 303 after truncation, and width 640 with no video size gives 640 × 0.56 =
     * 358.
     */
    private int getFixedHeight(int fixWidth) {
        if (videoWidth > 0 && videoHeight > 0) {
            float rate = (float)videoHeight/(float)videoWidth;
            return (int) (fixWidth*rate);
        }
        return (int) (fixWidth*0.56f);
    }
    /**
     * The fallback divides by 0.56 here, so without a video size the width ends up larger
     * than the height.
     */
    private int getFixedWidth(int fixHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            float rate = (float)videoWidth/(float)videoHeight;
            return (int) (fixHeight*rate);
        }
        return (int) (fixHeight/0.56f);
    }
    /**
     * @brief 화면 회전 이벤트
     * @param orientation
     */
    public synchronized void onUpdateOrientation(int orientation) {
        this.orientation = orientation;

        setDefaultPopupSize();
    }
    /**
     * @brief 디폴트 사이즈로 화면 업데이트
     */
    public synchronized void setDefaultPopupSize() {
        Point deviceSize = getDisplaySize();

        int width = deviceSize != null ? (int) deviceSize.x : 0;
        // Falls back to a 240-pixel base width when the display size cannot be read.
        if(width <=0 ){
            width = 240;
        }
        // Width by type: half for SIZE_NORMAL and any other type, three quarters for SIZE_LARGE,
        // full width for SIZE_FILL; on a 1080-wide screen that is 540, 810 or 1080.
        switch (popupSizeType) {
            case SIZE_NORMAL:       width = (int) Math.floor(width / 2); break;
            case SIZE_LARGE:        width = width - (int) Math.floor(width / 4); break;
            case SIZE_FILL:         width = width; break;
            default:                width = (int) Math.floor(width / 2); break;
        }
        int height = getFixedHeight(width);
        // Only the first call places the popup, at the bottom-right corner; for 540x303 on a
        // 1080x1920 screen that is left 540, top 1617. Later calls keep the current position and
        // let setPopupPosition pull it back on screen.
        if (popupSize == null) {
            if (deviceSize != null) {
                popupSize = new PopupSize(deviceSize.x - width, deviceSize.y - height, width, height);
            } else {
                popupSize = new PopupSize(0, 0, width, height);
            }
        } else {
            popupSize.setSize(width, height);
        }

        // Shrinks the popup to fit while keeping the aspect ratio: first to the screen width,
        // then, if still too tall, to the screen height with the width rederived from it.
        if (deviceSize != null) {
            if (width > deviceSize.x) {
                width = (int) deviceSize.x;
                height = getFixedHeight(width);
            }

            if (height > deviceSize.y) {
                height = (int)deviceSize.y;
                width = getFixedWidth(height);
            }
            popupSize.setSize(width, height);
        }

        // Position is re-clamped before the window update because the new size may push the popup
        // past the right or bottom edge.
        setPopupPosition(popupSize.getLeft(), popupSize.getTop());

        resizePopupPlayView();
    }
    private Context getContext() {
        return mParentContext;
    }
    /**
     * Returns the default display size, swapped so its longer side matches the last reported
     * orientation; a 1920x1080 reading while PORTRAIT becomes 1080x1920. Returns null when no
     * context, WindowManager or display is available, and callers then skip their screen-bound
     * steps.
     */
    private Point getDisplaySize() {
        Context context = getContext();
        if (context == null)
            return null;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return null;

        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return null;
        }

        Point screenSize = new Point();
        display.getSize(screenSize);

        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            if (screenSize.x > screenSize.y) {
                int tempX = screenSize.y;
                int tempY = screenSize.x;
                screenSize.x = tempX;
                screenSize.y = tempY;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenSize.x < screenSize.y) {
                int tempX = screenSize.y;
                int tempY = screenSize.x;
                screenSize.x = tempX;
                screenSize.y = tempY;
            }
        }

        return screenSize;
    }
    /**
     * @brief 터치 다운 이벤트
     * @param event
     */
    public void touchDown(MotionEvent event) {
        startX = event.getRawX();
        startY = event.getRawY();

        mode = TouchMode.DRAG;
    }
    /**
     * Entering ZOOM stops touchMove from dragging; both distances start at the current finger
     * spacing.
     */
    public void touchPointerDown(MotionEvent event) {
        mode = TouchMode.ZOOM;
        newDist = spacing(event);
        oldDist = spacing(event);
    }
    public void touchPointerUp(MotionEvent event) {
        mode = TouchMode.NONE;
    }
    /**
     * @brief 터치업이벤트 callback 호출
     * @param event
     */
    public void touchUp(MotionEvent event) {
        // The listener receives the mode as it stood during the gesture, so it is read before the
        // reset; after a second pointer has lifted, touchPointerUp has already made it NONE.
        if (mListener != null) {
            mListener.onEvent(event, mode, popupSize.getWidth(), popupSize.getHeight());
        }

        mode = TouchMode.NONE;
    }
    /**
     * @brief 팝업 위치 설정
     * @param left
     * @param top
     */
    private void setPopupPosition(float left, float top) {
        // Clamps so the whole popup stays on screen: for a 540-wide popup on a 1080-wide screen,
        // left 700 becomes 540 and left -30 becomes 0. The right and bottom checks run before the
        // zero checks, so a popup larger than the screen ends up pinned at 0. Without a display
        // size the position is left unchanged.
        Point deviceSize = getDisplaySize();
        if (deviceSize != null) {
            if (popupSize.getWidth() + left > deviceSize.x) {
                left = (int) (deviceSize.x - popupSize.getWidth());
            }

            if (popupSize.getHeight() + top > deviceSize.y) {
                top = (int) (deviceSize.y - popupSize.getHeight());
            }

            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }

            popupSize.setPosition(left, top);
        }
    }
    /**
     * @brief 터치를 한 상태로 이동
     * @param event
     */
    public synchronized void touchMove(MotionEvent event) {
        Point deviceSize = getDisplaySize();
        if (deviceSize != null) {
            if (TouchMode.DRAG == mode) {
                float diffX = event.getRawX() - startX;
                float diffY = event.getRawY() - startY;

                // Zero deltas skip repositioning, but the window is still refreshed below.
                if(diffX!=0 || diffY!=0) {
                    setPopupPosition(popupSize.getLeft()+diffX, popupSize.getTop()+diffY);
                }

                startX = event.getRawX();
                startY = event.getRawY();

                resizePopupPlayView();
            }
        }
    }
    /**
     * @brief 팝업화면 위치 및 사이즈 변경처리
     */
    public synchronized void resizePopupPlayView() {
        // Does nothing until the parent view reports it is open, so calls made before then only
        // update popupSize; any exception from the window update is printed and swallowed.
        try {
            WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm == null || !parentView.isOpened()) {
                return;
            }

            // Layout parameters must be copied from popupSize before updateViewLayout, otherwise
            // the window keeps its previous bounds.
            setLayoutParamByPopupSize();

            wm.updateViewLayout(parentView, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private synchronized void setLayoutParamByPopupSize() {
        // Left and top are truncated to int pixels here only; the fractional part stays in
        // popupSize so small drag deltas still accumulate.
        mParams.x = (int) popupSize.getLeft();
        mParams.y = (int) popupSize.getTop();
        mParams.width = popupSize.getWidth();
        mParams.height = popupSize.getHeight();

        if(watermarkWidget!=null) {
            watermarkWidget.setSize(popupSize.getWidth(), popupSize.getHeight());
        }
    }
    /**
     * Distance between the first two pointers, for example offsets of 3 and 4 give 5; the event
     * must carry at least two pointers.
     */
    private double spacing(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    public class PopupSize {
        /**
         * Position is kept as float so raw touch deltas can be added without rounding; size is in
         * whole pixels.
         */
        private float left;
        private float top;
        private int width;
        private int height;

        public PopupSize() {
            left = 0;
            top = 0;
            width = 0;
            height = 0;
        }
        public PopupSize(float left, float top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
        public float getLeft() {
            return left;
        }
        public float getTop() {
            return top;
        }
        public int getWidth() {
            return width;
        }
        public int getHeight() {
            return height;
        }
        public void setPosition(float left, float top) {
            this.left = left;
            this.top = top;
        }
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Called from touchUp with the gesture's mode and the popup's current size.
     */
    public interface ResizeMoveMgrListener {
        void onEvent(MotionEvent event, TouchMode mode, int width, int height);
    }
}
