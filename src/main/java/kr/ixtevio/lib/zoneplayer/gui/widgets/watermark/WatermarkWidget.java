/*
 * Shows a text watermark on up to nine spots of a given FrameLayout, laid out as a 3x3 grid where
 * index row*3+column runs from 0 at top-left to 8 at bottom-right. The constructor builds and adds
 * all nine hidden text views once. Setters, or setWatermarkConfigure from a WatermarkData, store
 * settings in fields, and each call to update reads those fields to decide which cells to show.
 * update is meant to be called repeatedly and redraws only after the interval has passed, choosing
 * either every configured position or a random distinct subset of size _multi. fixPositions runs
 * before each choice so the position list is non-empty, free of duplicates and at least _multi
 * long.
 */
package kr.ixtevio.lib.zoneplayer.gui.widgets.watermark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Random;

import kr.ixtevio.lib.zoneplayer.data.playerdata.WatermarkData;

public class WatermarkWidget {
    private FrameLayout layout;
    private Context context;
    /**
     * The index into this array is the grid cell number that _positions and the margin setters
     * refer to.
     */
    private WatermarkTextView[] textViews = new WatermarkTextView[9];
    private String _tag = null;
    private String[] _tags = null;
    /**
     * Wall-clock millis of the last redraw; 0 means nothing has been drawn yet, so the next update
     * draws at once.
     */
    private long lastTime = 0;
    private boolean _use = false;
    private long _intervalTime = 2000;
    private int _multi = 1;
    private boolean _random = false;
    /**
     * Grid cell indices to use; fixPositions replaces a null, empty, too short or duplicate list
     * with all nine cells.
     */
    private int[] _positions = null;
    /**
     * Hex RGB with or without a leading '#'; colorString adds the alpha digits separately.
     */
    private String _color = "FF0000";
    private int _fontSize = 12;
    private boolean _fontWeight = false;
    private int _rotate = 0;
    /**
     * Opacity from 0 to 1, turned into the two alpha hex digits of the text color.
     */
    private float _alpha = 1.0f;

    public WatermarkWidget(Context context, FrameLayout layout) {
        this.context = context;
        this.layout = layout;
        this.initView();
    }

    private void initView() {
        // Each cell gets its own LayoutParams so margins can later be set per cell without
        // touching the others.
        for (int ix = 0; ix < 9; ix++) {
            FrameLayout.LayoutParams fLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.textViews[ix] = new WatermarkTextView(this.context);
            switch (ix) {
                case 0: fLP.gravity = Gravity.TOP|Gravity.LEFT; break;
                case 1: fLP.gravity = Gravity.TOP|Gravity.CENTER; break;
                case 2: fLP.gravity = Gravity.TOP|Gravity.RIGHT; break;
                case 3: fLP.gravity = Gravity.LEFT|Gravity.CENTER; break;
                case 4: fLP.gravity = Gravity.CENTER; break;
                case 5: fLP.gravity = Gravity.RIGHT|Gravity.CENTER; break;
                case 6: fLP.gravity = Gravity.BOTTOM|Gravity.LEFT; break;
                case 7: fLP.gravity = Gravity.BOTTOM|Gravity.CENTER; break;
                case 8: fLP.gravity = Gravity.BOTTOM|Gravity.RIGHT; break;
            }
            this.textViews[ix].setLayoutParams(fLP);
            // Cells start hidden and only become visible in update.
            this.textViews[ix].setVisibility(View.GONE);
            this.layout.addView(this.textViews[ix]);
        }
    }

    /**
     * Rounds up so fractional sizes are not cut short, e.g. 100.2 x 50.0 becomes 101 x 50.
     */
    public void setSize(double width, double height) {
        ViewGroup.LayoutParams lp = this.layout.getLayoutParams();
        lp.width = (int)Math.ceil(width);
        lp.height = (int)Math.ceil(height);
        this.layout.setLayoutParams(lp);
    }

    public void hide() {
        for (int ix = 0; ix < 9; ix++) {
            WatermarkTextView textView = this.textViews[ix];
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Either hides everything when disabled or, at most once per interval, hides all cells and
     * re-shows the chosen ones with the current text style.
     */
    public void update() {
        if (!this._use) {
            this.hide();
            return;
        }

        long preTime = this.lastTime;
        long newTime = System.currentTimeMillis();
        // Example with the default 2000 ms: after a draw at t=0, calls at t=1500 or t=2000 return,
        // and a call at t=2001 redraws.
        if (this.lastTime != 0 && (newTime - preTime) <= this._intervalTime) {
            return;
        }

        // Clears the previous set first so cells not chosen this time disappear.
        this.hide();

        int[] pos;
        if (!this._random) {
            pos = this.patchFix();
        }
        else {
            pos = this.patchRandom();
        }

        for (int ix = 0; ix < pos.length; ix++) {
            int ixPos = pos[ix];
            // Positions come from callers without a range check, so values outside 0..8 are
            // skipped rather than indexing past the array.
            if (ixPos < 0 || ixPos >= this.textViews.length) {
                continue;
            }
            WatermarkTextView textView = this.textViews[ixPos];
            // With no tag text nothing is shown, though lastTime still advances below.
            if (this._tag == null) {
                continue;
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(this._tag);
            textView.setTextColor(Color.parseColor(this.colorString()));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this._fontSize);
            textView.setRotate(this._rotate);
            textView.setTypeface(null, (this._fontWeight ? Typeface.BOLD : Typeface.NORMAL));
        }

        // Set only after a redraw, so skipped and disabled calls do not restart the interval.
        this.lastTime = newTime;
    }

    /**
     * Builds an #AARRGGBB string for Color.parseColor from _alpha and _color. Example: alpha 0.5
     * gives round(127.5)=128, hex "80", and color "#00FF00" then yields "#8000FF00".
     */
    public String colorString() {
        String hexColor = Integer.toString(Math.round(this._alpha * 255), 16);
        // Pads single-digit values, e.g. alpha 0.03 rounds to 8, giving "08" rather than "8".
        if (hexColor.length() == 1) {
            hexColor = "0" + hexColor;
        }
        String allColor = this._color;
        if (allColor != null) {
            if (allColor.charAt(0) == '#') {
                allColor = allColor.substring(1);
            }
        }
        else {
            allColor = "ff0000";
        }
        return "#" + hexColor + allColor;
    }

    /**
     * Normalises _positions in place so the pickers can rely on it; any failed check falls back to
     * all nine cells.
     */
    public void fixPositions() {
        if (this._positions == null || this._positions.length == 0) {
            this._positions = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
        }
        // Random mode needs at least _multi distinct entries to pick from, or patchRandom could
        // never finish.
        if (this._positions.length < this._multi) {
            this._positions = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
        }
        boolean dup = false;
        for (int ix = 0; ix < this._positions.length; ix++) {
            int ret = this._positions[ix];
            for (int jx = ix+1; jx < this._positions.length; jx++) {
                if (ret == this._positions[jx]) {
                    dup = true;
                    break;
                }
            }
            if (dup) {
                break;
            }
        }
        if (dup) {
            this._positions = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
        }
    }

    /**
     * Fixed mode shows every configured position and does not use _multi. It returns a copy, so
     * the caller cannot change _positions.
     */
    public int[] patchFix() {
        this.fixPositions();
        int length = this._positions.length;
        int[] retArr = new int[length];
        for (int ix = 0; ix < length; ix++) {
            retArr[ix] = this._positions[ix];
        }
        return retArr;
    }

    /**
     * Picks _multi distinct values from _positions by retrying random indices until one not
     * already chosen turns up. This ends because fixPositions guarantees at least _multi distinct
     * entries.
     */
    public int[] patchRandom() {
        this.fixPositions();
        int[] retArr = new int[this._multi];
        Random random = new Random();
        // Seeded from the clock on each call, so each redraw gets a new sequence.
        random.setSeed(System.currentTimeMillis());
        for (int ix = 0; ix < this._multi; ix++) {
            int num;
            while (true) {
                num = random.nextInt(this._positions.length);
                boolean dup = false;
                for (int jx = 0; jx < ix; jx++) {
                    // Compares the candidate value, not its index, against earlier picks.
                    if (retArr[jx] == this._positions[num]) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) {
                    break;
                }
            }
            retArr[ix] = this._positions[num];
        }
        return retArr;
    }

    public WatermarkWidget setUse(boolean use) {
        this._use = use;
        return this;
    }
    /**
     * Values under 500 ms are ignored and the previous interval is kept.
     */
    public WatermarkWidget setIntervalTime(long intervalTime) {
        if (intervalTime >= 500) {
            this._intervalTime = intervalTime;
        }
        return this;
    }
    public WatermarkWidget setPositions(int[] positions) {
        this._positions = positions;
        return this;
    }
    /**
     * Clamped to 1..9, the number of grid cells.
     */
    public WatermarkWidget setMulti(int multi) {
        if (multi < 1) {
            multi = 1;
        }
        else if (multi > 9) {
            multi = 9;
        }
        this._multi = multi;
        return this;
    }
    public WatermarkWidget setRandom(boolean random) {
        this._random = random;
        return this;
    }

    public WatermarkWidget setTag(String tag) {
        this._tag = tag;
        return this;
    }

    public WatermarkWidget setTextColor(String color) {
        this._color = color;
        return this;
    }
    /**
     * Sizes are in sp, with a floor of 6.
     */
    public WatermarkWidget setTextSize(int size) {
        if (size < 6) {
            size = 6;
        }
        this._fontSize = size;
        return this;
    }
    public WatermarkWidget setFontWeight(boolean weight) {
        this._fontWeight = weight;
        return this;
    }

    /**
     * Each margin setter touches only the edge row or column it names and changes the existing
     * LayoutParams objects in place: top applies to cells 0-2, bottom to 6-8, left to 0, 3 and 6,
     * and right to 2, 5 and 8.
     */
    public WatermarkWidget setMarginTop(int margin) {
        ((FrameLayout.LayoutParams)this.textViews[0].getLayoutParams()).topMargin = margin;
        ((FrameLayout.LayoutParams)this.textViews[1].getLayoutParams()).topMargin = margin;
        ((FrameLayout.LayoutParams)this.textViews[2].getLayoutParams()).topMargin = margin;
        return this;
    }
    public WatermarkWidget setMarginBottom(int margin) {
        ((FrameLayout.LayoutParams)this.textViews[6].getLayoutParams()).bottomMargin = margin;
        ((FrameLayout.LayoutParams)this.textViews[7].getLayoutParams()).bottomMargin = margin;
        ((FrameLayout.LayoutParams)this.textViews[8].getLayoutParams()).bottomMargin = margin;
        return this;
    }
    public WatermarkWidget setMarginLeft(int margin) {
        ((FrameLayout.LayoutParams)this.textViews[0].getLayoutParams()).leftMargin = margin;
        ((FrameLayout.LayoutParams)this.textViews[3].getLayoutParams()).leftMargin = margin;
        ((FrameLayout.LayoutParams)this.textViews[6].getLayoutParams()).leftMargin = margin;
        return this;
    }
    public WatermarkWidget setMarginRight(int margin) {
        ((FrameLayout.LayoutParams)this.textViews[2].getLayoutParams()).rightMargin = margin;
        ((FrameLayout.LayoutParams)this.textViews[5].getLayoutParams()).rightMargin = margin;
        ((FrameLayout.LayoutParams)this.textViews[8].getLayoutParams()).rightMargin = margin;
        return this;
    }
    public WatermarkWidget setRotate(int rotate) {
        this._rotate = rotate;
        return this;
    }
    public WatermarkWidget setAlpha(float alpha) {
        this._alpha = alpha;
        return this;
    }

    /**
     * Null data only turns the watermark off, and the cells are hidden on the next update.
     * Otherwise it takes use, interval, random mode, text, color, size and alpha from the data. It
     * fixes the rest: one cell per redraw in random mode, all nine cells as candidates, normal
     * weight and 20-pixel margins on every side.
     */
    public void setWatermarkConfigure(WatermarkData watermarkData) {
        if (watermarkData == null) {
            this._use = false;
            return;
        }
        this.setUse(watermarkData.use)
                .setIntervalTime(watermarkData.interval)
                .setMulti(1)
                .setPositions(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8})
                .setRandom(watermarkData.random)
                .setTag(watermarkData.text)
                .setTextColor(watermarkData.color)
                .setTextSize(watermarkData.fontSize)
                .setAlpha(watermarkData.alpha)
	            .setFontWeight(false)
	            .setMarginTop(20)
	            .setMarginRight(20)
	            .setMarginBottom(20)
	            .setMarginLeft(20);
    }
}
