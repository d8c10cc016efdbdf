/*
 * Wraps the row_index layout, exposing its row container, title label and start-time label as
 * typed fields. The inflate overloads create the views from row_index and delegate to bind, which
 * resolves each required child by ID in a fixed order and stops at the first one absent. The
 * binding keeps references only and never changes the views it holds.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class RowIndexBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutRow;

  @NonNull
  public final TextView tvIndexTitle;

  @NonNull
  public final TextView tvStartTime;

  private RowIndexBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout layoutRow,
      @NonNull TextView tvIndexTitle, @NonNull TextView tvStartTime) {
    this.rootView = rootView;
    this.layoutRow = layoutRow;
    this.tvIndexTitle = tvIndexTitle;
    this.tvStartTime = tvStartTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it provide layout params without attaching
    // yet, so the returned view is the row's root and not the parent.
    View root = inflater.inflate(R.layout.row_index, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this line throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowIndexBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order layout_row, tv_index_title, tv_start_time, so when several are
    // missing the error names the earliest of them.
    missingId: {
      id = R.id.layout_row;
      RelativeLayout layoutRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutRow == null) {
        break missingId;
      }

      id = R.id.tv_index_title;
      TextView tvIndexTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIndexTitle == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      // Casting requires the inflated root to be a RelativeLayout.
      return new RowIndexBinding((RelativeLayout) rootView, layoutRow, tvIndexTitle, tvStartTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
