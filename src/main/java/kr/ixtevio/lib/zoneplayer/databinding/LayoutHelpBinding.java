/*
 * Gives typed access to the layout_help layout, whose RelativeLayout root holds a close image, a
 * body LinearLayout, five numbered images and a scroll view. Both inflate overloads end in bind,
 * which performs eight id lookups in a fixed order and stops at the first one that returns null.
 * Only when all eight are found does it build the binding, so every public field holds a view.
 * Otherwise it throws a NullPointerException naming the id that was missing.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class LayoutHelpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView helpLayoutCloseBtn;

  /**
   * Held separately from the scroll view, so callers can work with the body container directly
   * without going through layoutHelpScroll.
   */
  @NonNull
  public final LinearLayout layoutHelpBody;

  @NonNull
  public final ImageView layoutHelpImage1;

  @NonNull
  public final ImageView layoutHelpImage2;

  @NonNull
  public final ImageView layoutHelpImage3;

  @NonNull
  public final ImageView layoutHelpImage4;

  @NonNull
  public final ImageView layoutHelpImage5;

  @NonNull
  public final ScrollView layoutHelpScroll;

  /**
   * Parameter order must match the order used by bind when it calls this constructor; the five
   * images are passed positionally, so swapping two of them would silently bind the wrong views.
   */
  private LayoutHelpBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView helpLayoutCloseBtn, @NonNull LinearLayout layoutHelpBody,
      @NonNull ImageView layoutHelpImage1, @NonNull ImageView layoutHelpImage2,
      @NonNull ImageView layoutHelpImage3, @NonNull ImageView layoutHelpImage4,
      @NonNull ImageView layoutHelpImage5, @NonNull ScrollView layoutHelpScroll) {
    this.rootView = rootView;
    this.helpLayoutCloseBtn = helpLayoutCloseBtn;
    this.layoutHelpBody = layoutHelpBody;
    this.layoutHelpImage1 = layoutHelpImage1;
    this.layoutHelpImage2 = layoutHelpImage2;
    this.layoutHelpImage3 = layoutHelpImage3;
    this.layoutHelpImage4 = layoutHelpImage4;
    this.layoutHelpImage5 = layoutHelpImage5;
    this.layoutHelpScroll = layoutHelpScroll;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without LayoutParams from its XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build LayoutParams; the manual addView below needs it non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHelpBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id, so a break leaves id naming the view that was not found.
    // The search reaches views anywhere below the root, so nesting an image inside the body or the
    // scroll view does not affect whether it is found.
    missingId: {
      id = R.id.help_layout_close_btn;
      ImageView helpLayoutCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (helpLayoutCloseBtn == null) {
        break missingId;
      }

      id = R.id.layout_help_body;
      LinearLayout layoutHelpBody = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpBody == null) {
        break missingId;
      }

      // The five images are checked in numeric order, so when several are absent the error names
      // the lowest-numbered one.
      id = R.id.layout_help_image1;
      ImageView layoutHelpImage1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpImage1 == null) {
        break missingId;
      }

      id = R.id.layout_help_image2;
      ImageView layoutHelpImage2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpImage2 == null) {
        break missingId;
      }

      id = R.id.layout_help_image3;
      ImageView layoutHelpImage3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpImage3 == null) {
        break missingId;
      }

      id = R.id.layout_help_image4;
      ImageView layoutHelpImage4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpImage4 == null) {
        break missingId;
      }

      id = R.id.layout_help_image5;
      ImageView layoutHelpImage5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpImage5 == null) {
        break missingId;
      }

      // The scroll view is checked last, so a missing scroll view is reported only after the close
      // button, the body and all five images have been found.
      id = R.id.layout_help_scroll;
      ScrollView layoutHelpScroll = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpScroll == null) {
        break missingId;
      }

      // The RelativeLayout cast throws ClassCastException if the layout's root is another type.
      return new LayoutHelpBinding((RelativeLayout) rootView, helpLayoutCloseBtn, layoutHelpBody,
          layoutHelpImage1, layoutHelpImage2, layoutHelpImage3, layoutHelpImage4, layoutHelpImage5,
          layoutHelpScroll);
    }
    // For example, if layout_help_image3 is absent, images 1 and 2 pass, the block breaks with id
    // set to R.id.layout_help_image3, and the message ends with that full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
