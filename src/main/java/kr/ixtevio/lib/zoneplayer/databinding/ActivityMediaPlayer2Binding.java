/*
 * Binds the views of the main player layout into one object of final fields, so callers reach each
 * control without repeated lookups. Callers either use inflate, which inflates the layout,
 * optionally adds it to a parent and then calls bind, or call bind directly on a view they already
 * hold. bind looks up every view by id under the root in a fixed order and stops at the first
 * required view that is absent; only when all are found does it call the private constructor.
 * Exactly two views, ivMode and playerUnderMoreBtn, may be absent and then stay null. The root
 * must be a RelativeLayout.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.BaseSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

/**
 * 메인 플레이어 레이아웃(activity_media_player_2.xml)을 바인딩하는 클래스입니다.
 * <p>
 * 레이아웃의 뷰들에 대한 레퍼런스를 제공하여 {@code findViewById} 호출을 대체합니다.
 */
public final class ActivityMediaPlayer2Binding implements ViewBinding {
  /**
   * 최상단 레이아웃 뷰 컨테이너 인스턴스입니다.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public field here, this is final and set once by the private constructor from the
   * views bind found, so a binding always points at the views of one inflated tree; binding
   * another tree needs a new instance.
   */
  @NonNull
  public final TextView decoderTv;

  @NonNull
  public final FrameLayout framePlayer;

  @NonNull
  public final ImageView ivImage;

  /**
   * 레이아웃에 없을 수 있는 선택 뷰입니다.
   */
  @Nullable
  public final AppCompatImageView ivMode;

  @NonNull
  public final AppCompatImageView ivPip;

  @NonNull
  public final FrameLayout layoutPlayer;

  /**
   * 루트 뷰와 같은 객체입니다.
   */
  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final RelativeLayout layoutSeekBar;

  @NonNull
  public final LinearLayout playerBackground;

  @NonNull
  public final ImageView playerBookmark;

  @NonNull
  public final ImageView playerBookmarkList;

  @NonNull
  public final RelativeLayout playerController;

  @NonNull
  public final LinearLayout playerControllerLeft;

  @NonNull
  public final LinearLayout playerControllerRight;

  @NonNull
  public final ImageView playerFastForward;

  @NonNull
  public final ImageView playerFastRewind;

  @NonNull
  public final ImageView playerFinish;

  @NonNull
  public final RelativeLayout playerHeader;

  @NonNull
  public final TextView playerInfo;

  /**
   * The view under player_length must be a StrokeTextView or a subclass. findChildViewById is
   * generic, so a view of another type makes the assignment in bind fail with ClassCastException
   * rather than the missing-view message. The same holds for every field typed with a widget
   * subclass.
   */
  @NonNull
  public final StrokeTextView playerLength;

  @NonNull
  public final ProgressBar playerLoading;

  @NonNull
  public final ImageView playerLock;

  @NonNull
  public final ImageView playerMore;

  @NonNull
  public final ImageView playerPlay;

  @NonNull
  public final LinearLayout playerProgress;

  @NonNull
  public final TextView playerRate;

  @NonNull
  public final ImageView playerRatio;

  @NonNull
  public final ImageView playerRepeat;

  @NonNull
  public final ImageView playerRotationLock;

  /**
   * BaseSeekBar is a project widget, so the layout must declare this class or a subclass under
   * player_seek_bar for bind to succeed.
   */
  @NonNull
  public final BaseSeekBar playerSeekBar;

  @NonNull
  public final ImageView playerSkipNextSource;

  @NonNull
  public final ImageView playerSkipPrevSource;

  @NonNull
  public final StrokeTextView playerTime;

  @NonNull
  public final StrokeTextView playerTitle;

  /**
   * 레이아웃에 없을 수 있는 선택 뷰입니다.
   */
  @Nullable
  public final LinearLayout playerUnderMoreBtn;

  @NonNull
  public final LinearLayout playerZoom;

  @NonNull
  public final ImageView playerZoomReset;

  @NonNull
  public final StrokeTextView playerZoomText;

  @NonNull
  public final AppCompatImageView rateDown;

  @NonNull
  public final AppCompatImageView rateUp;

  @NonNull
  public final StrokeTextView subtitlesView;

  @NonNull
  public final SurfaceView surfacePlayer;

  @NonNull
  public final FrameLayout watermarkview;

  /**
   * 정의된 바인딩 필드를 주입 생성합니다.
   */
  private ActivityMediaPlayer2Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView decoderTv, @NonNull FrameLayout framePlayer,
      @NonNull ImageView ivImage, @Nullable AppCompatImageView ivMode,
      @NonNull AppCompatImageView ivPip, @NonNull FrameLayout layoutPlayer,
      @NonNull RelativeLayout layoutRoot, @NonNull RelativeLayout layoutSeekBar,
      @NonNull LinearLayout playerBackground, @NonNull ImageView playerBookmark,
      @NonNull ImageView playerBookmarkList, @NonNull RelativeLayout playerController,
      @NonNull LinearLayout playerControllerLeft, @NonNull LinearLayout playerControllerRight,
      @NonNull ImageView playerFastForward, @NonNull ImageView playerFastRewind,
      @NonNull ImageView playerFinish, @NonNull RelativeLayout playerHeader,
      @NonNull TextView playerInfo, @NonNull StrokeTextView playerLength,
      @NonNull ProgressBar playerLoading, @NonNull ImageView playerLock,
      @NonNull ImageView playerMore, @NonNull ImageView playerPlay,
      @NonNull LinearLayout playerProgress,
      @NonNull TextView playerRate, @NonNull ImageView playerRatio,
      @NonNull ImageView playerRepeat, @NonNull ImageView playerRotationLock,
      @NonNull BaseSeekBar playerSeekBar, @NonNull ImageView playerSkipNextSource,
      @NonNull ImageView playerSkipPrevSource, @NonNull StrokeTextView playerTime,
      @NonNull StrokeTextView playerTitle,
      @Nullable LinearLayout playerUnderMoreBtn, @NonNull LinearLayout playerZoom,
      @NonNull ImageView playerZoomReset, @NonNull StrokeTextView playerZoomText,
      @NonNull AppCompatImageView rateDown, @NonNull AppCompatImageView rateUp,
      @NonNull StrokeTextView subtitlesView, @NonNull SurfaceView surfacePlayer,
      @NonNull FrameLayout watermarkview) {
    // No checks run here; the non-null promise of the @NonNull fields rests entirely on bind, the
    // only caller of this private constructor.
    this.rootView = rootView;
    this.decoderTv = decoderTv;
    this.framePlayer = framePlayer;
    this.ivImage = ivImage;
    this.ivMode = ivMode;
    this.ivPip = ivPip;
    this.layoutPlayer = layoutPlayer;
    this.layoutRoot = layoutRoot;
    this.layoutSeekBar = layoutSeekBar;
    this.playerBackground = playerBackground;
    this.playerBookmark = playerBookmark;
    this.playerBookmarkList = playerBookmarkList;
    this.playerController = playerController;
    this.playerControllerLeft = playerControllerLeft;
    this.playerControllerRight = playerControllerRight;
    this.playerFastForward = playerFastForward;
    this.playerFastRewind = playerFastRewind;
    this.playerFinish = playerFinish;
    this.playerHeader = playerHeader;
    this.playerInfo = playerInfo;
    this.playerLength = playerLength;
    this.playerLoading = playerLoading;
    this.playerLock = playerLock;
    this.playerMore = playerMore;
    this.playerPlay = playerPlay;
    this.playerProgress = playerProgress;
    this.playerRate = playerRate;
    this.playerRatio = playerRatio;
    this.playerRepeat = playerRepeat;
    this.playerRotationLock = playerRotationLock;
    this.playerSeekBar = playerSeekBar;
    this.playerSkipNextSource = playerSkipNextSource;
    this.playerSkipPrevSource = playerSkipPrevSource;
    this.playerTime = playerTime;
    this.playerTitle = playerTitle;
    // Stored as found, so it may be null when the layout has no player_under_more_btn; callers
    // must check it before use, as with ivMode.
    this.playerUnderMoreBtn = playerUnderMoreBtn;
    this.playerZoom = playerZoom;
    this.playerZoomReset = playerZoomReset;
    this.playerZoomText = playerZoomText;
    this.rateDown = rateDown;
    this.rateUp = rateUp;
    this.subtitlesView = subtitlesView;
    this.surfacePlayer = surfacePlayer;
    this.watermarkview = watermarkview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view bind received, which is the top of the inflated tree whether or not inflate
    // attached it to a parent.
    return rootView;
  }

  @NonNull
  public static ActivityMediaPlayer2Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the root gets no layout params from a
    // parent and is not attached; the caller places it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaPlayer2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so LayoutInflater can use it to build the
    // root's layout params without attaching. Attaching is done below by hand, so the returned
    // view is always the layout's own root and never the parent.
    View root = inflater.inflate(R.layout.activity_media_player_2, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException;
    // the root is added as the parent's last child with the params set during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a required view is missing the exception is thrown with the
    // root already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMediaPlayer2Binding bind(@NonNull View rootView) {
    // 필수 뷰가 없으면 블록을 빠져나가 해당 ID로 예외를 던진다
    int id;
    // Every required lookup stores its id in id before searching, so a break leaves id holding the
    // view that failed, and checks stop at the first absent view in this order. For example, if
    // both player_info and player_zoom are missing, only player_info is reported because its check
    // comes first.
    missingId: {
      id = R.id.decoder_tv;
      // findChildViewById searches the views under rootView for the id and returns null when none
      // matches; the result is cast to the declared type on assignment.
      TextView decoderTv = ViewBindings.findChildViewById(rootView, id);
      if (decoderTv == null) {
        break missingId;
      }

      id = R.id.frame_player;
      FrameLayout framePlayer = ViewBindings.findChildViewById(rootView, id);
      if (framePlayer == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      // iv_mode is optional: it is looked up without touching id and never checked, so ivMode
      // stays null when the layout lacks it. Leaving id alone is harmless because no break follows
      // from this lookup.
      AppCompatImageView ivMode = ViewBindings.findChildViewById(rootView, R.id.iv_mode);

      id = R.id.iv_pip;
      AppCompatImageView ivPip = ViewBindings.findChildViewById(rootView, id);
      if (ivPip == null) {
        break missingId;
      }

      id = R.id.layout_player;
      FrameLayout layoutPlayer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayer == null) {
        break missingId;
      }

      // layoutRoot comes from casting the root, not from a lookup. A root that is not a
      // RelativeLayout therefore fails here with ClassCastException, not the missing-view message,
      // even though the earlier checks passed.
      RelativeLayout layoutRoot = (RelativeLayout) rootView;

      id = R.id.layout_seek_bar;
      RelativeLayout layoutSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeekBar == null) {
        break missingId;
      }

      id = R.id.player_background;
      LinearLayout playerBackground = ViewBindings.findChildViewById(rootView, id);
      if (playerBackground == null) {
        break missingId;
      }

      id = R.id.player_bookmark;
      ImageView playerBookmark = ViewBindings.findChildViewById(rootView, id);
      if (playerBookmark == null) {
        break missingId;
      }

      id = R.id.player_bookmark_list;
      ImageView playerBookmarkList = ViewBindings.findChildViewById(rootView, id);
      if (playerBookmarkList == null) {
        break missingId;
      }

      id = R.id.player_controller;
      RelativeLayout playerController = ViewBindings.findChildViewById(rootView, id);
      if (playerController == null) {
        break missingId;
      }

      id = R.id.player_controller_left;
      LinearLayout playerControllerLeft = ViewBindings.findChildViewById(rootView, id);
      if (playerControllerLeft == null) {
        break missingId;
      }

      id = R.id.player_controller_right;
      LinearLayout playerControllerRight = ViewBindings.findChildViewById(rootView, id);
      if (playerControllerRight == null) {
        break missingId;
      }

      id = R.id.player_fast_forward;
      ImageView playerFastForward = ViewBindings.findChildViewById(rootView, id);
      if (playerFastForward == null) {
        break missingId;
      }

      id = R.id.player_fast_rewind;
      ImageView playerFastRewind = ViewBindings.findChildViewById(rootView, id);
      if (playerFastRewind == null) {
        break missingId;
      }

      id = R.id.player_finish;
      ImageView playerFinish = ViewBindings.findChildViewById(rootView, id);
      if (playerFinish == null) {
        break missingId;
      }

      id = R.id.player_header;
      RelativeLayout playerHeader = ViewBindings.findChildViewById(rootView, id);
      if (playerHeader == null) {
        break missingId;
      }

      id = R.id.player_info;
      TextView playerInfo = ViewBindings.findChildViewById(rootView, id);
      if (playerInfo == null) {
        break missingId;
      }

      id = R.id.player_length;
      StrokeTextView playerLength = ViewBindings.findChildViewById(rootView, id);
      if (playerLength == null) {
        break missingId;
      }

      id = R.id.player_loading;
      ProgressBar playerLoading = ViewBindings.findChildViewById(rootView, id);
      if (playerLoading == null) {
        break missingId;
      }

      id = R.id.player_lock;
      ImageView playerLock = ViewBindings.findChildViewById(rootView, id);
      if (playerLock == null) {
        break missingId;
      }

      id = R.id.player_more;
      ImageView playerMore = ViewBindings.findChildViewById(rootView, id);
      if (playerMore == null) {
        break missingId;
      }

      id = R.id.player_play;
      ImageView playerPlay = ViewBindings.findChildViewById(rootView, id);
      if (playerPlay == null) {
        break missingId;
      }

      id = R.id.player_progress;
      LinearLayout playerProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerProgress == null) {
        break missingId;
      }

      id = R.id.player_rate;
      TextView playerRate = ViewBindings.findChildViewById(rootView, id);
      if (playerRate == null) {
        break missingId;
      }

      id = R.id.player_ratio;
      ImageView playerRatio = ViewBindings.findChildViewById(rootView, id);
      if (playerRatio == null) {
        break missingId;
      }

      id = R.id.player_repeat;
      ImageView playerRepeat = ViewBindings.findChildViewById(rootView, id);
      if (playerRepeat == null) {
        break missingId;
      }

      id = R.id.player_rotation_lock;
      ImageView playerRotationLock = ViewBindings.findChildViewById(rootView, id);
      if (playerRotationLock == null) {
        break missingId;
      }

      id = R.id.player_seek_bar;
      BaseSeekBar playerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (playerSeekBar == null) {
        break missingId;
      }

      id = R.id.player_skip_next_source;
      ImageView playerSkipNextSource = ViewBindings.findChildViewById(rootView, id);
      if (playerSkipNextSource == null) {
        break missingId;
      }

      id = R.id.player_skip_prev_source;
      ImageView playerSkipPrevSource = ViewBindings.findChildViewById(rootView, id);
      if (playerSkipPrevSource == null) {
        break missingId;
      }

      id = R.id.player_time;
      StrokeTextView playerTime = ViewBindings.findChildViewById(rootView, id);
      if (playerTime == null) {
        break missingId;
      }

      id = R.id.player_title;
      StrokeTextView playerTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerTitle == null) {
        break missingId;
      }

      // Optional like ivMode. id still holds R.id.player_title, but no break can use that stale
      // value, because the next required lookup overwrites id first.
      LinearLayout playerUnderMoreBtn = ViewBindings.findChildViewById(rootView, R.id.player_under_more_btn);

      id = R.id.player_zoom;
      LinearLayout playerZoom = ViewBindings.findChildViewById(rootView, id);
      if (playerZoom == null) {
        break missingId;
      }

      id = R.id.player_zoom_reset;
      ImageView playerZoomReset = ViewBindings.findChildViewById(rootView, id);
      if (playerZoomReset == null) {
        break missingId;
      }

      id = R.id.player_zoom_text;
      StrokeTextView playerZoomText = ViewBindings.findChildViewById(rootView, id);
      if (playerZoomText == null) {
        break missingId;
      }

      id = R.id.rate_down;
      AppCompatImageView rateDown = ViewBindings.findChildViewById(rootView, id);
      if (rateDown == null) {
        break missingId;
      }

      id = R.id.rate_up;
      AppCompatImageView rateUp = ViewBindings.findChildViewById(rootView, id);
      if (rateUp == null) {
        break missingId;
      }

      id = R.id.subtitles_view;
      StrokeTextView subtitlesView = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesView == null) {
        break missingId;
      }

      id = R.id.surface_player;
      SurfaceView surfacePlayer = ViewBindings.findChildViewById(rootView, id);
      if (surfacePlayer == null) {
        break missingId;
      }

      id = R.id.watermarkview;
      FrameLayout watermarkview = ViewBindings.findChildViewById(rootView, id);
      if (watermarkview == null) {
        break missingId;
      }

      // Reached only when every required view was found; rootView is cast again for the private
      // root field, giving the same object as layoutRoot.
      return new ActivityMediaPlayer2Binding((RelativeLayout) rootView, decoderTv, framePlayer,
          ivImage, ivMode, ivPip, layoutPlayer, layoutRoot, layoutSeekBar, playerBackground,
          playerBookmark, playerBookmarkList, playerController, playerControllerLeft,
          playerControllerRight, playerFastForward, playerFastRewind, playerFinish, playerHeader,
          playerInfo, playerLength, playerLoading, playerLock, playerMore, playerPlay, playerProgress,
          playerRate, playerRatio, playerRepeat, playerRotationLock, playerSeekBar,
          playerSkipNextSource, playerSkipPrevSource, playerTime, playerTitle, playerUnderMoreBtn,
          playerZoom, playerZoomReset, playerZoomText, rateDown, rateUp, subtitlesView, surfacePlayer,
          watermarkview);
    }
    // Reached only through a break, with id holding the first missing view's id. getResourceName
    // turns it into a readable name of the form package:id/entry, for example ending in
    // id/player_zoom when that view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying that name, so a layout that has
    // drifted from this class shows up at bind time instead of at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
