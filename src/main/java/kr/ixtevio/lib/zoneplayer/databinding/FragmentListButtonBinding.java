/*
 * Gives typed access to the fragment_list_button layout: a button and a list view under a
 * RelativeLayout root. Both inflate overloads end in bind, which looks up btn_ok and then
 * lv_dialog, and throws a NullPointerException naming the first one that is absent.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class FragmentListButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ListView lvDialog;

  private FragmentListButtonBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull ListView lvDialog) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.lvDialog = lvDialog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout attributes produce no LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only turns the root's layout attributes into LayoutParams; addView below is
    // called on it when attachToParent is true, so it must not be null then.
    View root = inflater.inflate(R.layout.fragment_list_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListButtonBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each search, so a break leaves it naming the view that was not found.
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.lv_dialog;
      ListView lvDialog = ViewBindings.findChildViewById(rootView, id);
      if (lvDialog == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; any other root type throws ClassCastException here.
      return new FragmentListButtonBinding((RelativeLayout) rootView, btnOk, lvDialog);
    }
    // If btn_ok is absent, lv_dialog is never searched and the message names btn_ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
