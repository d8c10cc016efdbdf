/*
 * Draws the text rotated about its centre by the angle given to setRotate, and sizes the view to
 * fit the rotated text. onMeasure lets TextView measure the unrotated text and keeps that size,
 * then widens the measurement to the box around the rotated text. onDraw rotates about the centre
 * of that larger box and shifts by the saved size. Both steps depend on the angle, so setRotate
 * must re-measure and redraw.
 */
package kr.ixtevio.lib.zoneplayer.gui.widgets.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * 워터마크 글자 한 칸: 글자를 가운데를 축으로 setRotate 의 각도(도, 시계 방향)만큼 돌려 그린다.
 * 크기는 돌린 글자를 감싸는 사각형이라 격자 가장자리 칸에서도 잘리지 않는다.
 */
public class WatermarkTextView extends TextView {
    private int mRotate = 0;
    // 돌리기 전 글자 영역의 크기
    private int mTextWidth;
    private int mTextHeight;

    public WatermarkTextView(Context context) {
        super(context);
    }

    public void setRotate(int rotate) {
        if (mRotate == rotate) {
            return;
        }
        mRotate = rotate;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTextWidth = getMeasuredWidth();
        mTextHeight = getMeasuredHeight();
        // Any multiple of 360, including 0 and negatives, keeps the plain size.
        if (mRotate % 360 == 0) {
            return;
        }
        double radians = Math.toRadians(mRotate);
        double sin = Math.abs(Math.sin(radians));
        double cos = Math.abs(Math.cos(radians));
        // For example, 100x20 text at 30 degrees gives ceil(86.6 + 10) = 97 wide and ceil(50 +
        // 17.3) = 68 high.
        int width = (int) Math.ceil(mTextWidth * cos + mTextHeight * sin);
        int height = (int) Math.ceil(mTextWidth * sin + mTextHeight * cos);
        // resolveSize lets an exact or at-most limit from the parent win over the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRotate % 360 == 0) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(mRotate);
        // Shifts back by half the unrotated size so the text's centre lands on the view's centre.
        canvas.translate(-mTextWidth / 2f, -mTextHeight / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
