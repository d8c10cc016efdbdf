/*
 * Gives typed access to the fragment_sample layout: one ImageView, held as position, under a
 * FrameLayout root. Both inflate overloads end in bind, which looks up that single id and throws a
 * NullPointerException naming it when it is absent.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class FragmentSampleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView position;

  private FragmentSampleBinding(@NonNull FrameLayout rootView, @NonNull ImageView position) {
    this.rootView = rootView;
    this.position = position;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSampleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no LayoutParams are built from the root's XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only; when attachToParent is true it must be non-null for
    // addView below.
    View root = inflater.inflate(R.layout.fragment_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSampleBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only id the error can ever name is R.id.position.
    missingId: {
      id = R.id.position;
      ImageView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout, or it throws ClassCastException.
      return new FragmentSampleBinding((FrameLayout) rootView, position);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
