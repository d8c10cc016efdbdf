/*
 * Binds the bottomsheet_more layout, whose LinearLayout root holds one ListView. inflate inflates
 * it, optionally adds it to a parent and calls bind. bind requires list_more to be present and the
 * root to be a LinearLayout.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * 보조 바텀 시트 레이아웃(bottomsheet_more.xml)을 바인딩하는 클래스입니다.
 */
public final class BottomsheetMoreBinding implements ViewBinding {
  /**
   * 최상단 레이아웃 컨테이너 객체인 선형 루트 뷰입니다.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listMore;

  private BottomsheetMoreBinding(@NonNull LinearLayout rootView, @NonNull ListView listMore) {
    this.rootView = rootView;
    this.listMore = listMore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_more, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetMoreBinding bind(@NonNull View rootView) {
    // 필수 뷰가 없으면 블록을 빠져나가 해당 ID로 예외를 던진다
    int id;
    missingId: {
      id = R.id.list_more;
      ListView listMore = ViewBindings.findChildViewById(rootView, id);
      if (listMore == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the list lookup succeeded; a root of another
      // type throws ClassCastException here.
      return new BottomsheetMoreBinding((LinearLayout) rootView, listMore);
    }
    // With a single required view, id can only be R.id.list_more at this point, so the message
    // always names list_more.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
