/*
 * Wraps the row_bookmark layout so callers reach its delete icon, inner row container and time
 * label through typed fields. Both inflate overloads build the view tree and pass it to bind,
 * which looks up the three child views once and holds them for the binding's lifetime. bind also
 * works on a view inflated elsewhere, provided its root is a RelativeLayout containing all three
 * IDs.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class RowBookmarkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView ivBookmarkDel;

  @NonNull
  public final RelativeLayout layoutRow;

  @NonNull
  public final TextView tvBookmarkTime;

  private RowBookmarkBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView ivBookmarkDel, @NonNull RelativeLayout layoutRow,
      @NonNull TextView tvBookmarkTime) {
    this.rootView = rootView;
    this.ivBookmarkDel = ivBookmarkDel;
    this.layoutRow = layoutRow;
    this.tvBookmarkTime = tvBookmarkTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row's own root instead of the parent, while
    // the parent still supplies layout params; attaching afterwards keeps that root as the view
    // handed to bind.
    View root = inflater.inflate(R.layout.row_bookmark, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, otherwise this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBookmarkBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it holding the first missing view's ID,
    // which the exception below reports.
    missingId: {
      id = R.id.iv_bookmark_del;
      AppCompatImageView ivBookmarkDel = ViewBindings.findChildViewById(rootView, id);
      if (ivBookmarkDel == null) {
        break missingId;
      }

      id = R.id.layout_row;
      RelativeLayout layoutRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutRow == null) {
        break missingId;
      }

      id = R.id.tv_bookmark_time;
      TextView tvBookmarkTime = ViewBindings.findChildViewById(rootView, id);
      if (tvBookmarkTime == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type fails this cast with
      // ClassCastException.
      return new RowBookmarkBinding((RelativeLayout) rootView, ivBookmarkDel, layoutRow,
          tvBookmarkTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
