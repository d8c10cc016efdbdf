/*
 * Gives typed access to the dialog_progress layout: an image and two text views under a
 * LinearLayout root. Both inflate overloads end in bind, which resolves duration_image_tip,
 * tv_current and tv_seek in that order. It returns a binding only when all three are present and
 * otherwise throws a NullPointerException naming the first id it could not find.
 */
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

public final class DialogProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView durationImageTip;

  @NonNull
  public final TextView tvCurrent;

  @NonNull
  public final TextView tvSeek;

  private DialogProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView durationImageTip, @NonNull TextView tvCurrent, @NonNull TextView tvSeek) {
    this.rootView = rootView;
    this.durationImageTip = durationImageTip;
    this.tvCurrent = tvCurrent;
    this.tvSeek = tvSeek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no LayoutParams from its XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent generates LayoutParams without attaching; the manual addView
    // below needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before searching, so a break leaves id naming the view that was not
    // found, which the code after the block reports.
    missingId: {
      id = R.id.duration_image_tip;
      ImageView durationImageTip = ViewBindings.findChildViewById(rootView, id);
      if (durationImageTip == null) {
        break missingId;
      }

      id = R.id.tv_current;
      TextView tvCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrent == null) {
        break missingId;
      }

      id = R.id.tv_seek;
      TextView tvSeek = ViewBindings.findChildViewById(rootView, id);
      if (tvSeek == null) {
        break missingId;
      }

      // The LinearLayout cast fails with ClassCastException if the layout's root is of another
      // type.
      return new DialogProgressBinding((LinearLayout) rootView, durationImageTip, tvCurrent, tvSeek);
    }
    // For example, a layout without tv_seek passes the first two lookups, breaks with id set to
    // R.id.tv_seek, and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
