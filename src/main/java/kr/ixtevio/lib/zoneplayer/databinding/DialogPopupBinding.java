/*
 * Gives typed access to the dialog_popup layout: a FrameLayout root holding a button row, two
 * button labels and a message text. Both inflate overloads end in bind, which checks
 * layout_button, tv_button_0, tv_button_1 and tv_message in that order and throws a
 * NullPointerException naming the first id it cannot find. layoutDialog is not looked up by id but
 * taken from the root itself, so it and getRoot always refer to the same FrameLayout.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class DialogPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutButton;

  /**
   * Holds the same object as rootView, so any change made through this field also changes the view
   * that getRoot returns.
   */
  @NonNull
  public final FrameLayout layoutDialog;

  @NonNull
  public final TextView tvButton0;

  @NonNull
  public final TextView tvButton1;

  @NonNull
  public final TextView tvMessage;

  private DialogPopupBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout layoutButton,
      @NonNull FrameLayout layoutDialog, @NonNull TextView tvButton0, @NonNull TextView tvButton1,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.layoutButton = layoutButton;
    this.layoutDialog = layoutDialog;
    this.tvButton0 = tvButton0;
    this.tvButton1 = tvButton1;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout attributes produce no LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides LayoutParams; when attachToParent is true the next lines call
    // addView on it, so it must be non-null.
    View root = inflater.inflate(R.layout.dialog_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPopupBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break, it names the missing view.
    missingId: {
      id = R.id.layout_button;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      // The root view itself is the dialog layout
      FrameLayout layoutDialog = (FrameLayout) rootView;

      // The dialog reference above needs no lookup, so id still holds layout_button until this
      // line. The root cast just before this point also means that a root which is not a
      // FrameLayout fails with ClassCastException once layout_button has been found, before the
      // remaining lookups run.
      id = R.id.tv_button_0;
      TextView tvButton0 = ViewBindings.findChildViewById(rootView, id);
      if (tvButton0 == null) {
        break missingId;
      }

      id = R.id.tv_button_1;
      TextView tvButton1 = ViewBindings.findChildViewById(rootView, id);
      if (tvButton1 == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // This second cast of the same root gives the private rootView field, the object that
      // layoutDialog already refers to.
      return new DialogPopupBinding((FrameLayout) rootView, layoutButton, layoutDialog, tvButton0,
          tvButton1, tvMessage);
    }
    // For example, if tv_button_1 is absent, tv_message is never checked and the message names
    // tv_button_1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
