/*
 * Gives typed access to the dialog_brightness layout: an image, a progress bar and a text view
 * under a LinearLayout root. Both inflate overloads end in bind, and bind can also be handed a
 * root that is already inflated. bind looks up each required child by id in a fixed order and
 * stops at the first one that is absent, so an instance exists only when every field holds a view.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class DialogBrightnessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brightnessImageTip;

  @NonNull
  public final ProgressBar brightnessProgressbar;

  @NonNull
  public final TextView tvBrightness;

  private DialogBrightnessBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView brightnessImageTip, @NonNull ProgressBar brightnessProgressbar,
      @NonNull TextView tvBrightness) {
    this.rootView = rootView;
    this.brightnessImageTip = brightnessImageTip;
    this.brightnessProgressbar = brightnessProgressbar;
    this.tvBrightness = tvBrightness;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBrightnessBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no LayoutParams from the root's layout attributes, so
    // whoever adds this root to a container later must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBrightnessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes turn into LayoutParams. Attaching
    // is done by hand on the next lines, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_brightness, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBrightnessBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching. A null result breaks out of the block with
    // id still naming the view that was not found, and the code after the block uses it for the
    // error.
    missingId: {
      id = R.id.brightness_image_tip;
      ImageView brightnessImageTip = ViewBindings.findChildViewById(rootView, id);
      if (brightnessImageTip == null) {
        break missingId;
      }

      id = R.id.brightness_progressbar;
      ProgressBar brightnessProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessProgressbar == null) {
        break missingId;
      }

      id = R.id.tv_brightness;
      TextView tvBrightness = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightness == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout. Any other root type raises
      // ClassCastException here instead of the NullPointerException below.
      return new DialogBrightnessBinding((LinearLayout) rootView, brightnessImageTip,
          brightnessProgressbar, tvBrightness);
    }
    // For example, if the progress bar is absent, id holds R.id.brightness_progressbar and the
    // message ends with its full "package:id/brightness_progressbar" resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
