package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 플레이어 재생 바. 진행 값은 밀리초.
 * - 학습 가능한 최대 시간(progress-time)을 보조 진행(secondary progress)으로 보여 준다. 넘어선 탐색은 호출자가 막는다.
 * - 구간 반복(A-B): setRepeatSection 이 상태를 바꾸고 결과 코드를 돌려준다. 구간은 바 위에 그린다.
 * - 책갈피 위치(초)를 바 위에 표시한다.
 */
public class BaseSeekBar extends SeekBar {
    /**
     * These values are what setRepeatSection returns, and callers compare against them. Changing a
     * number changes that contract.
     */
    private static final int REPEAT_CLEARED = 1001;
    private static final int REPEAT_START = 1002;
    private static final int REPEAT_COMPLETE = 1003;
    /**
     * Negative results mean the A/B state was left unchanged.
     */
    private static final int REPEAT_TOO_SHORT = -1;
    private static final int REPEAT_INVALID = -2;

    // 구간 반복 최소 길이(밀리초). 반복 감시가 1초마다 돌므로 B 를 지나 되돌아가기까지 최대 1초가 더 재생된다.
    private static final int MIN_REPEAT_SECTION = 3000;

    // 트랙 양 끝에서 이만큼(dp) 안쪽을 누르면 끝(0 또는 최대)으로 맞춘다
    private static final float CORRECTION_OFFSET_DP = 8f;
    private static final float BOOKMARK_WIDTH_DP = 2f;
    private static final float BOOKMARK_HEIGHT_DP = 12f;
    private static final float REPEAT_HEIGHT_DP = 8f;

    private static final int COLOR_BOOKMARK = 0xFFFFD400;
    private static final int COLOR_REPEAT_MARK = 0xFF00BFFF;
    private static final int COLOR_REPEAT_SECTION = 0x6600BFFF;

    // 구간 반복 A, B (밀리초), -1 은 없음
    private int mRepeatStart = -1;
    private int mRepeatEnd = -1;

    // 책갈피 위치(초). 웹 책갈피는 UI 스레드가 아닌 곳에서도 바꾼다.
    private final List<Integer> mBookmarks = new CopyOnWriteArrayList<Integer>();

    private float mDensity;
    private float mCorrectionOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseSeekBar(Context context) {
        super(context);
        init();
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDensity = getResources().getDisplayMetrics().density;
        // For example, density 3 gives a correction width of 24 px.
        mCorrectionOffset = CORRECTION_OFFSET_DP * mDensity;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 실제 화면 밀도로 터치 보정 폭과 표시 크기를 다시 잡는다.
     */
    public void setCorrectionOffset(DisplayMetrics dm) {
        mDensity = dm.density;
        mCorrectionOffset = CORRECTION_OFFSET_DP * mDensity;
        postInvalidate();
    }

    /**
     * @param maxTime 지금까지 학습해 탐색할 수 있는 최대 시간(밀리초)
     */
    public void setMaxTimeCur(long maxTime) {
        // Uses the same millisecond scale as progress and max.
        setSecondaryProgress((int) maxTime);
    }

    /**
     * 구간 반복 버튼을 누를 때마다 현재 위치로 상태를 한 단계 진행한다.
     *
     * @param position 현재 재생 위치(밀리초)
     * @return 1001 해제, 1002 A 지정, 1003 B 지정(반복 시작),
     *         -1 구간이 너무 짧음(MIN_REPEAT_SECTION 미만), -2 B 가 A 보다 앞이거나 같음. 음수이면 상태는 그대로다.
     */
    public int setRepeatSection(int position) {
        int result;
        // Each press advances one step: none to A, A to A+B, and A+B back to none.
        if (mRepeatStart < 0) {
            mRepeatStart = position;
            result = REPEAT_START;
        } else if (mRepeatEnd < 0) {
            // This check runs before the length check, so B equal to A returns -2, not -1.
            if (position <= mRepeatStart) {
                return REPEAT_INVALID;
            }
            // For example, with A at 10000, B at 12500 returns -1 and B at 13000 is accepted.
            if (position - mRepeatStart < MIN_REPEAT_SECTION) {
                return REPEAT_TOO_SHORT;
            }
            mRepeatEnd = position;
            result = REPEAT_COMPLETE;
        } else {
            mRepeatStart = -1;
            mRepeatEnd = -1;
            result = REPEAT_CLEARED;
        }
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
        return result;
    }

    /**
     * 책갈피 표시를 모두 지운다.
     */
    public void resetSeekBar() {
        mBookmarks.clear();
        postInvalidate();
    }

    /**
     * 같은 위치는 한 번만 표시한다. 목록(BookmarkMod)과 웹 목록(BookmarkWebMod)이 같은 책갈피를 함께 그린다.
     *
     * @param sec 책갈피 위치(초)
     */
    public void addDrawBookmark2(Context context, int sec) {
        // The check and the add are separate steps. The list compares Integers by value.
        if (!mBookmarks.contains(sec)) {
            mBookmarks.add(sec);
        }
        postInvalidate();
    }

    /**
     * @param sec 지울 책갈피 위치(초)
     */
    public void removeDrawBookmark2(int sec) {
        // Boxing first makes this remove(Object), removing the value; remove(int) would treat sec
        // as an index.
        mBookmarks.remove(Integer.valueOf(sec));
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float x = event.getX();
        // Snapping only happens when the track is wider than both margins. For example, at density
        // 2 a touch within 16 px of either padded edge is moved to that edge.
        if (right - left > 2 * mCorrectionOffset && (x < left + mCorrectionOffset || x > right - mCorrectionOffset)) {
            // A copy is changed so the caller's event stays untouched. The copy is recycled after
            // use.
            MotionEvent corrected = MotionEvent.obtain(event);
            corrected.setLocation(x < left + mCorrectionOffset ? left : right, event.getY());
            boolean handled = super.onTouchEvent(corrected);
            corrected.recycle();
            return handled;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 구간과 책갈피 표시를 트랙 아래에 먼저 그려 썸이 그 위에 오게 한다.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float halfWidth = BOOKMARK_WIDTH_DP * mDensity / 2f;

        if (max > 0 && width > 0) {
            // The B mark and the shaded section are drawn only once A exists.
            if (mRepeatStart >= 0) {
                float halfHeight = REPEAT_HEIGHT_DP * mDensity / 2f;
                // Positions beyond max are clamped to the right end. For example, with max 600000
                // and a 1000 px track, A at 150000 lands 250 px from the left.
                float startX = left + width * Math.min(mRepeatStart, max) / max;
                mPaint.setColor(COLOR_REPEAT_MARK);
                canvas.drawRect(startX - halfWidth, centerY - halfHeight, startX + halfWidth, centerY + halfHeight, mPaint);
                if (mRepeatEnd >= 0) {
                    float endX = left + width * Math.min(mRepeatEnd, max) / max;
                    canvas.drawRect(endX - halfWidth, centerY - halfHeight, endX + halfWidth, centerY + halfHeight, mPaint);
                    mPaint.setColor(COLOR_REPEAT_SECTION);
                    canvas.drawRect(startX, centerY - halfHeight, endX, centerY + halfHeight, mPaint);
                }
            }

            float halfHeight = BOOKMARK_HEIGHT_DP * mDensity / 2f;
            mPaint.setColor(COLOR_BOOKMARK);
            for (int sec : mBookmarks) {
                // Seconds become milliseconds in long arithmetic, so large second values cannot
                // overflow int before clamping.
                float x = left + width * Math.min(sec * 1000L, max) / max;
                canvas.drawRect(x - halfWidth, centerY - halfHeight, x + halfWidth, centerY + halfHeight, mPaint);
            }
        }

        super.onDraw(canvas);
    }
}
