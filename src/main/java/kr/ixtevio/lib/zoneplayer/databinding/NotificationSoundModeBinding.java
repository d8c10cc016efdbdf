/*
 * Binds the notification_sound_mode layout: a LinearLayout root holding two LinearLayout
 * containers, a title TextView and two ImageViews for close and play/pause. inflate creates the
 * tree and passes it to bind. bind resolves the five children in declaration order and builds a
 * holder with final fields, or throws a NullPointerException naming the first absent id.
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

public final class NotificationSoundModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutButton;

  @NonNull
  public final LinearLayout layoutNotificationIcon;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView viewClose;

  @NonNull
  public final ImageView viewPlayPause;

  /**
   * Only bind calls this, and only after checking that every argument is non-null.
   */
  private NotificationSoundModeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutButton, @NonNull LinearLayout layoutNotificationIcon,
      @NonNull TextView tvTitle, @NonNull ImageView viewClose, @NonNull ImageView viewPlayPause) {
    this.rootView = rootView;
    this.layoutButton = layoutButton;
    this.layoutNotificationIcon = layoutNotificationIcon;
    this.tvTitle = tvTitle;
    this.viewClose = viewClose;
    this.viewPlayPause = viewPlayPause;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationSoundModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout width and height attributes are not turned into
    // LayoutParams, so this overload fits a view that is not placed inside a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationSoundModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is never attached by inflate itself; attaching happens only through addView below,
    // which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.notification_sound_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationSoundModeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.layout_button;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.layout_notification_icon;
      LinearLayout layoutNotificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotificationIcon == null) {
        break missingId;
      }

      // tv_title is the third lookup: if layout_button and layout_notification_icon are found but
      // this is not, id holds R.id.tv_title at the break and that name appears in the thrown
      // message.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_close;
      ImageView viewClose = ViewBindings.findChildViewById(rootView, id);
      if (viewClose == null) {
        break missingId;
      }

      id = R.id.view_play_pause;
      ImageView viewPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (viewPlayPause == null) {
        break missingId;
      }

      // All five children were found; the cast still requires a LinearLayout root and throws
      // ClassCastException for any other class.
      return new NotificationSoundModeBinding((LinearLayout) rootView, layoutButton,
          layoutNotificationIcon, tvTitle, viewClose, viewPlayPause);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
