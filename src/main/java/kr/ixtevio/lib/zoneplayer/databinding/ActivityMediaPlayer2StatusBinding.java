package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * 미디어 플레이어 상태 레이아웃(activity_media_player_2_status.xml)을 
 * 바인딩하는 클래스입니다.
 */
public final class ActivityMediaPlayer2StatusBinding implements ViewBinding {
  /**
   * 레이아웃의 최상단 루트 인스턴스입니다.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three tvStatus views are ImageViews despite the tv prefix. Only tvStatusText is a
   * TextView.
   */
  @NonNull
  public final ImageView tvStatus1;

  @NonNull
  public final ImageView tvStatus2;

  @NonNull
  public final ImageView tvStatus3;

  @NonNull
  public final TextView tvStatusText;

  /**
   * 바인딩 필드를 구성합니다.
   *
   * @param rootView     최상단 컨테이너 루트 뷰 객체입니다.
   * @param tvStatus1    1번째 상태 아이콘 뷰입니다.
   * @param tvStatus2    2번째 상태 아이콘 뷰입니다.
   * @param tvStatus3    3번째 상태 아이콘 뷰입니다.
   * @param tvStatusText 상태 텍스트 뷰입니다.
   */
  private ActivityMediaPlayer2StatusBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView tvStatus1, @NonNull ImageView tvStatus2,
      @NonNull ImageView tvStatus3, @NonNull TextView tvStatusText) {
    // Fields are assigned as given. bind has already rejected any null value.
    this.rootView = rootView;
    this.tvStatus1 = tvStatus1;
    this.tvStatus2 = tvStatus2;
    this.tvStatus3 = tvStatus3;
    this.tvStatusText = tvStatusText;
  }

  /**
   * Returns the LinearLayout the binding was created from.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * 레이아웃을 인플레이트하여 새로운 바인딩 객체를 생성합니다.
   */
  @NonNull
  public static ActivityMediaPlayer2StatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * 레이아웃을 인플레이트하고, 요청 시 부모에 부착한 뒤 바인딩 객체를 구축합니다.
   */
  @NonNull
  public static ActivityMediaPlayer2StatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root. It is added to the
    // parent manually only when requested.
    View root = inflater.inflate(R.layout.activity_media_player_2_status, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires all four status views under rootView. The first one missing, in the order 1, 2, 3,
   * text, is reported in the exception. rootView must be a LinearLayout.
   */
  @NonNull
  public static ActivityMediaPlayer2StatusBinding bind(@NonNull View rootView) {
    // 필수 뷰가 없으면 블록을 빠져나가 해당 ID로 예외를 던진다
    int id;
    // id always holds the last ID looked up, which after a break is the missing one.
    missingId: {
      id = R.id.tv_status_1;
      ImageView tvStatus1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus1 == null) {
        break missingId;
      }

      id = R.id.tv_status_2;
      ImageView tvStatus2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus2 == null) {
        break missingId;
      }

      id = R.id.tv_status_3;
      ImageView tvStatus3 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus3 == null) {
        break missingId;
      }

      id = R.id.tv_status_text;
      TextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
        break missingId;
      }

      return new ActivityMediaPlayer2StatusBinding((LinearLayout) rootView, tvStatus1, tvStatus2,
          tvStatus3, tvStatusText);
    }
    // Reached only when a required view was not found. The resource name of the missing ID goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
