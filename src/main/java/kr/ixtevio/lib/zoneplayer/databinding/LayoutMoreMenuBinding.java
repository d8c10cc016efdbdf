/*
 * Holds typed references to the children of the layout_more_menu resource, a LinearLayout root
 * with RelativeLayout rows, TextView labels and plain separator views, so callers reach them
 * without repeated id lookups. Either inflate overload creates the view tree and hands it to bind,
 * which resolves every required child and builds the binding through the private constructor. bind
 * can also be called directly on a tree inflated elsewhere. All fields are final and set once, so
 * a binding reflects only the tree it was created from and has to be rebuilt if that tree is
 * inflated again.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class LayoutMoreMenuBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as LinearLayout instead
   * of the plain View that the interface declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout layoutAudios;

  @NonNull
  public final RelativeLayout layoutDecoder;

  @NonNull
  public final View layoutDecoderDivide;

  @NonNull
  public final LinearLayout layoutHelp;

  @NonNull
  public final RelativeLayout layoutPopupPlayer;

  @NonNull
  public final View layoutQualityDevide;

  @NonNull
  public final RelativeLayout layoutSkipSetting;

  @NonNull
  public final RelativeLayout layoutSoundPlayer;

  @NonNull
  public final RelativeLayout layoutSubtitles;

  @NonNull
  public final RelativeLayout layoutVideoQuality;

  @NonNull
  public final TextView tvAudioTitle;

  @NonNull
  public final TextView tvDecoderOption;

  @NonNull
  public final TextView tvSkipSetting;

  @NonNull
  public final TextView tvSubtitlesTitle;

  @NonNull
  public final TextView tvVideoQuality;

  @NonNull
  public final View viewAudioAbove;

  @NonNull
  public final View viewPopupPlayerBottom;

  @NonNull
  public final View viewSubtitlesAbove;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * has returned a non-null view; it stores references and does no lookups itself.
   */
  private LayoutMoreMenuBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout layoutAudios, @NonNull RelativeLayout layoutDecoder,
      @NonNull View layoutDecoderDivide, @NonNull LinearLayout layoutHelp,
      @NonNull RelativeLayout layoutPopupPlayer, @NonNull View layoutQualityDevide,
      @NonNull RelativeLayout layoutSkipSetting, @NonNull RelativeLayout layoutSoundPlayer,
      @NonNull RelativeLayout layoutSubtitles, @NonNull RelativeLayout layoutVideoQuality,
      @NonNull TextView tvAudioTitle, @NonNull TextView tvDecoderOption,
      @NonNull TextView tvSkipSetting, @NonNull TextView tvSubtitlesTitle,
      @NonNull TextView tvVideoQuality, @NonNull View viewAudioAbove,
      @NonNull View viewPopupPlayerBottom, @NonNull View viewSubtitlesAbove) {
    this.rootView = rootView;
    this.layoutAudios = layoutAudios;
    this.layoutDecoder = layoutDecoder;
    this.layoutDecoderDivide = layoutDecoderDivide;
    this.layoutHelp = layoutHelp;
    this.layoutPopupPlayer = layoutPopupPlayer;
    this.layoutQualityDevide = layoutQualityDevide;
    this.layoutSkipSetting = layoutSkipSetting;
    this.layoutSoundPlayer = layoutSoundPlayer;
    this.layoutSubtitles = layoutSubtitles;
    this.layoutVideoQuality = layoutVideoQuality;
    this.tvAudioTitle = tvAudioTitle;
    this.tvDecoderOption = tvDecoderOption;
    this.tvSkipSetting = tvSkipSetting;
    this.tvSubtitlesTitle = tvSubtitlesTitle;
    this.tvVideoQuality = tvVideoQuality;
    this.viewAudioAbove = viewAudioAbove;
    this.viewPopupPlayerBottom = viewPopupPlayerBottom;
    this.viewSubtitlesAbove = viewSubtitlesAbove;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build LayoutParams from, so the root's own layout
   * width and height attributes are not applied; use the three-argument overload when the view
   * goes into a container.
   */
  @NonNull
  public static LayoutMoreMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMoreMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot forced to false lets the inflater build LayoutParams from
    // parent while returning the root view itself instead of parent; attaching is then done
    // separately below.
    View root = inflater.inflate(R.layout.layout_more_menu, parent, false);
    // parent may be null only when attachToParent is false; with true and a null parent, addView
    // is called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMoreMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each step assigns id before searching, so the error reports the first failure in the order
    // below: if layout_audios and layout_decoder are found but layout_decoder_divide is not, the
    // block is left at the third check and the message names layout_decoder_divide, even if later
    // views are also absent.
    missingId: {
      id = R.id.layout_audios;
      // Assigning the result to a RelativeLayout makes the runtime check the class, so a view with
      // this id that has a different class throws ClassCastException here instead of reaching the
      // missing-id path.
      RelativeLayout layoutAudios = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudios == null) {
        break missingId;
      }

      id = R.id.layout_decoder;
      RelativeLayout layoutDecoder = ViewBindings.findChildViewById(rootView, id);
      if (layoutDecoder == null) {
        break missingId;
      }

      id = R.id.layout_decoder_divide;
      View layoutDecoderDivide = ViewBindings.findChildViewById(rootView, id);
      if (layoutDecoderDivide == null) {
        break missingId;
      }

      id = R.id.layout_help;
      LinearLayout layoutHelp = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelp == null) {
        break missingId;
      }

      id = R.id.layout_popup_player;
      RelativeLayout layoutPopupPlayer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPopupPlayer == null) {
        break missingId;
      }

      id = R.id.layout_quality_devide;
      View layoutQualityDevide = ViewBindings.findChildViewById(rootView, id);
      if (layoutQualityDevide == null) {
        break missingId;
      }

      id = R.id.layout_skip_setting;
      RelativeLayout layoutSkipSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkipSetting == null) {
        break missingId;
      }

      id = R.id.layout_sound_player;
      RelativeLayout layoutSoundPlayer = ViewBindings.findChildViewById(rootView, id);
      if (layoutSoundPlayer == null) {
        break missingId;
      }

      id = R.id.layout_subtitles;
      RelativeLayout layoutSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubtitles == null) {
        break missingId;
      }

      id = R.id.layout_video_quality;
      RelativeLayout layoutVideoQuality = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideoQuality == null) {
        break missingId;
      }

      id = R.id.tv_audio_title;
      TextView tvAudioTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioTitle == null) {
        break missingId;
      }

      id = R.id.tv_decoder_option;
      TextView tvDecoderOption = ViewBindings.findChildViewById(rootView, id);
      if (tvDecoderOption == null) {
        break missingId;
      }

      id = R.id.tv_skip_setting;
      TextView tvSkipSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipSetting == null) {
        break missingId;
      }

      id = R.id.tv_subtitles_title;
      TextView tvSubtitlesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitlesTitle == null) {
        break missingId;
      }

      id = R.id.tv_video_quality;
      TextView tvVideoQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoQuality == null) {
        break missingId;
      }

      id = R.id.view_audio_above;
      View viewAudioAbove = ViewBindings.findChildViewById(rootView, id);
      if (viewAudioAbove == null) {
        break missingId;
      }

      id = R.id.view_popup_player_bottom;
      View viewPopupPlayerBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewPopupPlayerBottom == null) {
        break missingId;
      }

      id = R.id.view_subtitles_above;
      View viewSubtitlesAbove = ViewBindings.findChildViewById(rootView, id);
      if (viewSubtitlesAbove == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view; the cast requires the layout's
      // root to be a LinearLayout and throws ClassCastException otherwise.
      return new LayoutMoreMenuBinding((LinearLayout) rootView, layoutAudios, layoutDecoder,
          layoutDecoderDivide, layoutHelp, layoutPopupPlayer, layoutQualityDevide,
          layoutSkipSetting, layoutSoundPlayer, layoutSubtitles, layoutVideoQuality,
          tvAudioTitle, tvDecoderOption, tvSkipSetting, tvSubtitlesTitle, tvVideoQuality,
          viewAudioAbove, viewPopupPlayerBottom, viewSubtitlesAbove);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry,
    // for example one ending in id/layout_decoder, so the message says which view the layout
    // lacks; it throws Resources.NotFoundException for an id it does not know.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is thrown rather than returned as null, so a caller never receives a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
