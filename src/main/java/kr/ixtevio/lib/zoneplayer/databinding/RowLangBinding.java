/*
 * Wraps the row_lang layout, whose only required child is the title_lang text view. inflate
 * creates the tree from row_lang and hands it to bind, which resolves that single view.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class RowLangBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleLang;

  private RowLangBinding(@NonNull LinearLayout rootView, @NonNull TextView titleLang) {
    this.rootView = rootView;
    this.titleLang = titleLang;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowLangBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowLangBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the row's own root comes back; attaching is done by hand just
    // below.
    View root = inflater.inflate(R.layout.row_lang, parent, false);
    if (attachToParent) {
      // A null parent here throws, so attachToParent true requires a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowLangBinding bind(@NonNull View rootView) {
    int id = R.id.title_lang;
    TextView titleLang = ViewBindings.findChildViewById(rootView, id);
    // With just one required view no labeled block is needed; the exception is raised in place
    // with the resource name of title_lang.
    if (titleLang == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a LinearLayout for this cast to succeed.
    return new RowLangBinding((LinearLayout) rootView, titleLang);
  }
}
