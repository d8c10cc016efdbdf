package kr.ixtevio.lib.zoneplayer.gui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import kr.ixtevio.lib.zoneplayer.databinding.ActivityMediaPlayer2StatusBinding;

/**
 * 플레이어 상태 표시(activity_media_player_2_status: 상태 아이콘 셋과 상태 글자)를 담는 뷰.
 */
public class PlayerStatusView extends FrameLayout {
    public PlayerStatusView(Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become this frame's children. The binding is
        // not kept.
        ActivityMediaPlayer2StatusBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
