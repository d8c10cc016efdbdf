/*
 * Gives typed access to the dialog_seek_time layout: an edit text and a text view under a
 * LinearLayout root. Both inflate overloads end in bind, which looks up et_input and then tv_icon,
 * and throws on the first one it cannot find.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class DialogSeekTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final TextView tvIcon;

  private DialogSeekTimeBinding(@NonNull LinearLayout rootView, @NonNull EditText etInput,
      @NonNull TextView tvIcon) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.tvIcon = tvIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSeekTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout attributes produce no LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSeekTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_seek_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSeekTimeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids are looked up only inside this root, so sharing the et_input and tv_icon names
      // with other layouts does not mix up their views.
      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.tv_icon;
      TextView tvIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvIcon == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogSeekTimeBinding((LinearLayout) rootView, etInput, tvIcon);
    }
    // id holds whichever of the two lookups returned null first, and the message carries its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
