/*
 * Adds a status view and a preroll image to the activity base. initView creates the
 * PlayerStatusView, and showPreroll and hidePreroll toggle ivImage, with the image URL loaded
 * through Picasso.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.activity;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.gui.widgets.PlayerStatusView;

public abstract class Ui2Activity extends Base2Activity {
    protected ImageView ivImage;
    protected PlayerStatusView playerStatusView;

    protected void initView() {
        playerStatusView = new PlayerStatusView(this);
    }

    protected void hidePreroll() {
        if (ivImage != null) {
            ivImage.setVisibility(View.GONE);
        }
    }

    protected void showPreroll(String imageUrl) {
        // Nothing happens when ivImage is null or the URL is blank, so the earlier visibility
        // stays unchanged.
        if (ivImage != null && StringUtil.isNotBlank(imageUrl)) {
            ivImage.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load(imageUrl).into(ivImage);
        }
    }
}
