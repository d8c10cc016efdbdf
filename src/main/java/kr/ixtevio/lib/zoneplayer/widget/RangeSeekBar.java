/*
 * Draws a track with a filled part and a round thumb, and lets the user drag the thumb to pick one
 * value of any boxed number type between a minimum and a maximum. The position is kept as a
 * fraction from 0 to 1 in normalizedValue. valueToNormalized and normalizedToValue convert between
 * that fraction and real values, and touches set it from the finger's x position. Touches and
 * setCurrentValue are ignored until setRangeValues has set a minimum. During a drag the listener
 * hears each change, then one stop call.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 팝업 플레이어의 재생 바: absoluteMinValue~absoluteMaxValue 범위에서 현재 값 하나를 썸으로 보여 주고 끌어서 바꾼다.
 * 끄는 동안에는 setCurrentValue 가 썸을 움직이지 않는다.
 *
 * @param <T> 값의 형(Integer, Long, Float, Double, Short, Byte)
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Sizes are in dp and are turned into pixels once in init.
     */
    private static final float THUMB_RADIUS_DP = 8f;
    private static final float TRACK_HEIGHT_DP = 3f;
    private static final float DEFAULT_WIDTH_DP = 200f;

    private static final int COLOR_TRACK = 0x66FFFFFF;
    private static final int COLOR_PROGRESS = 0xFF33B5E5;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    // 현재 값의 범위 안 위치 0~1
    private double normalizedValue = 0d;
    /**
     * True from ACTION_DOWN until the finger lifts or the gesture is canceled. While true,
     * setCurrentValue is ignored and the thumb is drawn at full size.
     */
    private boolean isDragging;

    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbRadius;
    private float trackHeight;

    public RangeSeekBar(Context context) {
        super(context);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = THUMB_RADIUS_DP * density;
        trackHeight = TRACK_HEIGHT_DP * density;
        setFocusable(true);
    }

    /**
     * 범위를 바꾼다. 현재 값(절대값)은 그대로 두고 새 범위 안으로 맞춘다.
     */
    public void setRangeValues(T minValue, T maxValue) {
        // On the first call there is no old range, so the thumb starts at the new minimum. Later
        // calls keep the absolute value and clamp it to the new range: a value of 50 moved from
        // 0..100 into 0..40 puts the thumb at 1.0.
        T current = absoluteMinValue != null ? getCurrentValue() : minValue;
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedValue = valueToNormalized(current);
        invalidate();
    }

    public void setCurrentValue(T value) {
        // Ignored while dragging, so outside updates do not pull the thumb away from the finger.
        if (isDragging || absoluteMinValue == null) {
            return;
        }
        normalizedValue = valueToNormalized(value);
        invalidate();
    }

    private T getCurrentValue() {
        return normalizedToValue(normalizedValue);
    }

    public void setOnRangeSeekBarListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * For min 10, max 110 and value 60, the fraction is (60 - 10) / 100 = 0.5, clamped to 0..1. An
     * empty or reversed range gives 0.
     */
    private double valueToNormalized(T value) {
        double min = absoluteMinValue.doubleValue();
        double range = absoluteMaxValue.doubleValue() - min;
        if (range <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
    }

    /**
     * The result type follows the runtime class of the minimum, and whole-number types are
     * rounded: for Integer 0..9 at 0.5, 4.5 rounds to 5. Double, and any type not listed, gets the
     * raw double.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double v = min + normalized * (absoluteMaxValue.doubleValue() - min);
        Number n;
        if (absoluteMinValue instanceof Integer) {
            n = (int) Math.round(v);
        } else if (absoluteMinValue instanceof Long) {
            n = Math.round(v);
        } else if (absoluteMinValue instanceof Float) {
            n = (float) v;
        } else if (absoluteMinValue instanceof Short) {
            n = (short) Math.round(v);
        } else if (absoluteMinValue instanceof Byte) {
            n = (byte) Math.round(v);
        } else {
            n = v;
        }
        return (T) n;
    }

    /**
     * The track is inset by the thumb radius at each end so the whole thumb stays inside the view
     * at 0 and at 1. With width 200, no padding and radius 16, the track runs from 16 to 184.
     */
    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    /**
     * The width is 200 dp only when the parent sets no limit; otherwise the given size is used.
     * The height is the thumb diameter plus vertical padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (DEFAULT_WIDTH_DP * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = left + (float) normalizedValue * (right - left);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TRACK);
        canvas.drawRect(left, centerY - trackHeight / 2f, right, centerY + trackHeight / 2f, paint);
        paint.setColor(COLOR_PROGRESS);
        canvas.drawRect(left, centerY - trackHeight / 2f, thumbX, centerY + trackHeight / 2f, paint);
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(thumbX, centerY, isDragging ? thumbRadius : thumbRadius * 0.75f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before a range is set lets the touch go to other views.
        if (!isEnabled() || absoluteMinValue == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the gesture once the drag has
                    // begun.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    trackTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    trackTouchEvent(event);
                    // The final position is applied first, so the stop call reports where the
                    // finger lifted.
                    stopTracking();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    stopTracking();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Uses the same inset as onDraw: with the track from 16 to 184, x = 100 gives (100 - 16) / 168
     * = 0.5, and points outside the track clamp to 0 or 1. The listener gets the range minimum as
     * the start and the thumb value as the end.
     */
    private void trackTouchEvent(MotionEvent event) {
        float left = trackLeft();
        float right = trackRight();
        if (right <= left) {
            normalizedValue = 0d;
        } else {
            normalizedValue = Math.max(0d, Math.min(1d, (event.getX() - left) / (right - left)));
        }
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, absoluteMinValue, getCurrentValue());
        }
    }

    /**
     * Also runs on ACTION_CANCEL, where no new position is read, so the stop call reports the last
     * tracked value.
     */
    private void stopTracking() {
        isDragging = false;
        setPressed(false);
        invalidate();
        if (listener != null) {
            listener.onStopTrackingTouch(this, getCurrentValue());
        }
    }

    /**
     * @param <T> 바의 값 형
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * 끄는 동안 불린다. 선택 구간은 범위의 처음(minValue)부터 썸의 값(maxValue)까지다.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);

        /**
         * 손을 뗄 때 썸의 값으로 불린다.
         */
        void onStopTrackingTouch(RangeSeekBar<?> bar, T value);
    }
}
