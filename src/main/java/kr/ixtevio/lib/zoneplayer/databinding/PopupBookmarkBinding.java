/*
 * Binds the popup_bookmark layout: a LinearLayout root with a close icon, a ListView and a title
 * TextView. Callers inflate it or bind an existing tree. bind resolves iv_close, list_bookmark and
 * tv_popup_title in that order and returns the holder, or throws a NullPointerException naming the
 * first one missing.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class PopupBookmarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatImageView, so a view with this id that is not an instance of that class
   * throws ClassCastException in bind instead of being reported as missing.
   */
  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ListView listBookmark;

  @NonNull
  public final TextView tvPopupTitle;

  private PopupBookmarkBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivClose, @NonNull ListView listBookmark,
      @NonNull TextView tvPopupTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.listBookmark = listBookmark;
    this.tvPopupTitle = tvPopupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build LayoutParams; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBookmarkBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.list_bookmark;
      ListView listBookmark = ViewBindings.findChildViewById(rootView, id);
      if (listBookmark == null) {
        break missingId;
      }

      id = R.id.tv_popup_title;
      TextView tvPopupTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPopupTitle == null) {
        break missingId;
      }

      return new PopupBookmarkBinding((LinearLayout) rootView, ivClose, listBookmark,
          tvPopupTitle);
    }
    // Reached only after a break; id still holds the resource of the failed lookup, resolved here
    // to its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
