/*
 * Draws its text twice in onDraw: first as a thick black outline with rounded joins, then filled
 * in the view's own colors on top. This gives the letters a dark border. The invalidate override
 * drops the redraw requests that the color changes inside onDraw would cause.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 글자 테두리(외곽선)를 그리는 TextView: 영상 위의 자막, 제목, 시간이 밝은 화면에서도 보이게 한다.
 * 테두리를 먼저 그리고 그 위에 글자 색으로 채운다.
 */
public class StrokeTextView extends TextView {
    private static final float STROKE_WIDTH_DP = 2f;
    private static final int STROKE_COLOR = Color.BLACK;

    private float strokeWidth;
    // onDraw 안에서 색을 바꿀 때 다시 그리기를 요청하지 않게 한다
    private boolean isDrawing;

    public StrokeTextView(Context context) {
        super(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
    }

    /**
     * setTextColor calls invalidate, so without this check every frame would request another one.
     */
    @Override
    public void invalidate() {
        if (isDrawing) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        isDrawing = true;
        // Saved before the outline pass so the fill pass restores every state color, not just the
        // current one.
        ColorStateList textColors = getTextColors();
        TextPaint paint = getPaint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(STROKE_COLOR);
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        setTextColor(textColors);
        super.onDraw(canvas);
        isDrawing = false;
    }
}
