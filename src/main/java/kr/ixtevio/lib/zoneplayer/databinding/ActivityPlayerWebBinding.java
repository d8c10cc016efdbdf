/*
 * Binds the web player layout, a WebView and a loading ProgressBar under a RelativeLayout root.
 * inflate inflates the layout, optionally attaches it to a parent and then calls bind. bind finds
 * both views by id and fails with the id of the first one missing.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * 웹 뷰 레이아웃(activity_player_web.xml)을 바인딩하는 클래스입니다.
 */
public final class ActivityPlayerWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar pbLoad;

  /**
   * 루트 뷰와 같은 객체입니다.
   */
  @NonNull
  public final RelativeLayout viewMain;

  @NonNull
  public final WebView wvMain;

  private ActivityPlayerWebBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar pbLoad,
      @NonNull RelativeLayout viewMain, @NonNull WebView wvMain) {
    this.rootView = rootView;
    this.pbLoad = pbLoad;
    this.viewMain = viewMain;
    this.wvMain = wvMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_player_web, parent, false);
    // parent only supplies layout params during inflation; when attachToParent is true it must be
    // non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerWebBinding bind(@NonNull View rootView) {
    // 필수 뷰가 없으면 블록을 빠져나가 해당 ID로 예외를 던진다
    int id;
    missingId: {
      id = R.id.pb_load;
      ProgressBar pbLoad = ViewBindings.findChildViewById(rootView, id);
      if (pbLoad == null) {
        break missingId;
      }

      // viewMain comes from casting the root rather than a lookup, so a root that is not a
      // RelativeLayout throws ClassCastException instead of the missing-view message.
      RelativeLayout viewMain = (RelativeLayout) rootView;

      id = R.id.wv_main;
      WebView wvMain = ViewBindings.findChildViewById(rootView, id);
      if (wvMain == null) {
        break missingId;
      }

      return new ActivityPlayerWebBinding((RelativeLayout) rootView, pbLoad, viewMain, wvMain);
    }
    // Reached only on a break, so id is pb_load or wv_main, whichever check failed first in that
    // order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
