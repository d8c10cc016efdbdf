/*
 * Binds the two ImageViews of the layout_ratio resource, under a LinearLayout root, to final
 * fields. inflate creates the tree, attaches it to a parent only when asked, and delegates to
 * bind. bind looks up the horizontal view before the vertical one and either builds the binding or
 * throws a NullPointerException that names the first id it could not find.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class LayoutRatioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFitHorizontal;

  @NonNull
  public final ImageView ivFitVertical;

  private LayoutRatioBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivFitHorizontal, @NonNull ImageView ivFitVertical) {
    this.rootView = rootView;
    this.ivFitHorizontal = ivFitHorizontal;
    this.ivFitVertical = ivFitVertical;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRatioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRatioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here, and the view is attached below; when attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.layout_ratio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRatioBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.iv_fit_horizontal;
      ImageView ivFitHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (ivFitHorizontal == null) {
        break missingId;
      }

      id = R.id.iv_fit_vertical;
      ImageView ivFitVertical = ViewBindings.findChildViewById(rootView, id);
      if (ivFitVertical == null) {
        break missingId;
      }

      // Both lookups succeeded at this point; a root that is not a LinearLayout fails at the cast
      // with ClassCastException.
      return new LayoutRatioBinding((LinearLayout) rootView, ivFitHorizontal, ivFitVertical);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
