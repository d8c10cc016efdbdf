/*
 * Gives calling code typed fields for the views of the popup_exo_player layout, so it can reach
 * them without repeated lookups. Callers normally use inflate, which builds the view tree and
 * passes it to bind; they can also call bind on a tree they already hold. bind looks up each child
 * ID in a fixed order. It then either builds the binding through the private constructor or
 * throws, naming the first required ID it could not find. playerLayout and popupLayoutSw600 are
 * looked up without a null check, so only those two fields can be null. The binding holds view
 * references and no other state.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

/**
 * Every field is final and is set once by the private constructor, and the only caller of that
 * constructor is bind. An instance therefore cannot be repointed at other views after it is
 * created.
 */
public final class PopupExoPlayerBinding implements ViewBinding {
    public final FrameLayout framePlayer;
    public final RelativeLayout layoutSeekBar;
    public final RelativeLayout middleLayout;
    public final AppCompatImageView playerBack;
    public final LinearLayout playerControllerRight;
    public final AppCompatImageView playerFastForward;
    public final AppCompatImageView playerFastRewind;
    public final AppCompatImageView playerFinish;
    public final RelativeLayout playerHeader;
    /**
     * Can be null: bind passes on the result of the player_layout lookup without checking it, so a
     * tree without that ID still binds. Callers must null-check this field before using it.
     */
    public final FrameLayout playerLayout;
    public final StrokeTextView playerLength;
    public final ProgressBar playerLoading;
    public final AppCompatImageView playerPlay;
    public final TextView playerRate;
    public final RangeSeekBar playerSeekBar;
    public final AppCompatImageView playerSize;
    public final StrokeTextView playerTime;
    /**
     * Can be null for the same reason as playerLayout: the popup_layout_sw600 lookup in bind is
     * not null-checked, so its absence does not stop binding.
     */
    public final FrameLayout popupLayoutSw600;
    public final FrameLayout progressBrightness;
    public final FrameLayout progressVolume;
    public final AppCompatImageView rateDown;
    public final AppCompatImageView rateUp;
    /**
     * Holds the view that was passed to bind. It is private and reached through getRoot, and it is
     * typed RelativeLayout because bind casts its argument to that type.
     */
    private final RelativeLayout rootView;
    public final StrokeTextView subtitlesView;
    public final SurfaceView surfacePlayer;
    public final RelativeLayout viewLayout;
    public final FrameLayout watermarkview;

    /**
     * Only copies references. The parameter order must match the argument order in bind exactly,
     * because many parameters share a type: eight AppCompatImageView, six FrameLayout and four
     * RelativeLayout after the root. Swapping two of them would still compile but would bind the
     * wrong view to a field.
     */
    private PopupExoPlayerBinding(RelativeLayout relativeLayout, FrameLayout frameLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, AppCompatImageView appCompatImageView, LinearLayout linearLayout, AppCompatImageView appCompatImageView2, AppCompatImageView appCompatImageView3, AppCompatImageView appCompatImageView4, RelativeLayout relativeLayout4, FrameLayout frameLayout2, StrokeTextView strokeTextView, ProgressBar progressBar, AppCompatImageView appCompatImageView5, TextView textView, RangeSeekBar rangeSeekBar, AppCompatImageView appCompatImageView6, StrokeTextView strokeTextView2, FrameLayout frameLayout3, FrameLayout frameLayout4, FrameLayout frameLayout5, AppCompatImageView appCompatImageView7, AppCompatImageView appCompatImageView8, StrokeTextView strokeTextView3, SurfaceView surfaceView, RelativeLayout relativeLayout5, FrameLayout frameLayout6) {
        this.rootView = relativeLayout;
        this.framePlayer = frameLayout;
        this.layoutSeekBar = relativeLayout2;
        this.middleLayout = relativeLayout3;
        this.playerBack = appCompatImageView;
        this.playerControllerRight = linearLayout;
        this.playerFastForward = appCompatImageView2;
        this.playerFastRewind = appCompatImageView3;
        this.playerFinish = appCompatImageView4;
        this.playerHeader = relativeLayout4;
        this.playerLayout = frameLayout2;
        this.playerLength = strokeTextView;
        this.playerLoading = progressBar;
        this.playerPlay = appCompatImageView5;
        this.playerRate = textView;
        this.playerSeekBar = rangeSeekBar;
        this.playerSize = appCompatImageView6;
        this.playerTime = strokeTextView2;
        this.popupLayoutSw600 = frameLayout3;
        this.progressBrightness = frameLayout4;
        this.progressVolume = frameLayout5;
        this.rateDown = appCompatImageView7;
        this.rateUp = appCompatImageView8;
        this.subtitlesView = strokeTextView3;
        this.surfacePlayer = surfaceView;
        this.viewLayout = relativeLayout5;
        this.watermarkview = frameLayout6;
    }

    /**
     * Returns the same view that was handed to bind. When inflate was called without attaching,
     * this is the view the caller must add to a container itself.
     */
    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and no attaching. The root's layout parameters from XML are
     * therefore not resolved against a parent, and the caller must place getRoot() into a
     * container.
     */
    public static PopupExoPlayerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * When z is true, viewGroup must be non-null or addView throws NullPointerException. When z is
     * false, viewGroup is only used to resolve the root's layout parameters and may be null.
     */
    public static PopupExoPlayerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is always false here even when z is true. Inflating with attach set returns
        // the parent rather than the layout's own root, and bind needs that root to find children
        // and to cast.
        View inflate = layoutInflater.inflate(R.layout.popup_exo_player, viewGroup, false);
        // Attaching is done by hand afterwards, so the returned view is still the layout root
        // whichever z is passed.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Each required view gets one null check, nested inside the previous one. The first null ends
     * the chain, and control falls through to the throw at the bottom. The order of lookups
     * decides which ID is reported when several are missing: with both player_back and rate_up
     * absent, the message names player_back because it is checked first.
     */
    public static PopupExoPlayerBinding bind(View view) {
        // i is set to the ID being checked just before each lookup, so at the throw it holds the
        // ID that failed. For example, if player_rate is absent, i was last set to
        // R.id.player_rate, and the message names that resource.
        int i = R.id.frame_player;
        FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.frame_player);
        if (frameLayout2 != null) {
            i = R.id.layout_seek_bar;
            RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.layout_seek_bar);
            if (relativeLayout != null) {
                i = R.id.middle_layout;
                RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.middle_layout);
                if (relativeLayout2 != null) {
                    i = R.id.player_back;
                    AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_back);
                    if (appCompatImageView != null) {
                        i = R.id.player_controller_right;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.player_controller_right);
                        if (linearLayout != null) {
                            i = R.id.player_fast_forward;
                            AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_fast_forward);
                            if (appCompatImageView2 != null) {
                                i = R.id.player_fast_rewind;
                                AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_fast_rewind);
                                if (appCompatImageView3 != null) {
                                    i = R.id.player_finish;
                                    AppCompatImageView appCompatImageView4 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_finish);
                                    if (appCompatImageView4 != null) {
                                        i = R.id.player_header;
                                        RelativeLayout relativeLayout3 = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.player_header);
                                        if (relativeLayout3 != null) {
                                            // Optional lookup: i is not updated before it and the
                                            // result is not checked, so a missing player_layout is
                                            // never reported. i still holds R.id.player_header at
                                            // this point.
                                            FrameLayout frameLayout3 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.player_layout);
                                            i = R.id.player_length;
                                            StrokeTextView strokeTextView = (StrokeTextView) ViewBindings.findChildViewById(view, R.id.player_length);
                                            if (strokeTextView != null) {
                                                i = R.id.player_loading;
                                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.player_loading);
                                                if (progressBar != null) {
                                                    i = R.id.player_play;
                                                    AppCompatImageView appCompatImageView5 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_play);
                                                    if (appCompatImageView5 != null) {
                                                        i = R.id.player_rate;
                                                        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.player_rate);
                                                        if (textView != null) {
                                                            i = R.id.player_seek_bar;
                                                            RangeSeekBar rangeSeekBar = (RangeSeekBar) ViewBindings.findChildViewById(view, R.id.player_seek_bar);
                                                            if (rangeSeekBar != null) {
                                                                i = R.id.player_size;
                                                                AppCompatImageView appCompatImageView6 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_size);
                                                                if (appCompatImageView6 != null) {
                                                                    i = R.id.player_time;
                                                                    StrokeTextView strokeTextView2 = (StrokeTextView) ViewBindings.findChildViewById(view, R.id.player_time);
                                                                    if (strokeTextView2 != null) {
                                                                        // Second optional lookup: like player_layout, it
                                                                        // leaves i unchanged and its possibly null result
                                                                        // goes straight to the constructor as
                                                                        // popupLayoutSw600.
                                                                        FrameLayout frameLayout4 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.popup_layout_sw600);
                                                                        i = R.id.progress_brightness;
                                                                        FrameLayout frameLayout5 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.progress_brightness);
                                                                        if (frameLayout5 != null) {
                                                                            i = R.id.progress_volume;
                                                                            FrameLayout frameLayout6 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.progress_volume);
                                                                            if (frameLayout6 != null) {
                                                                                i = R.id.rate_down;
                                                                                AppCompatImageView appCompatImageView7 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.rate_down);
                                                                                if (appCompatImageView7 != null) {
                                                                                    i = R.id.rate_up;
                                                                                    AppCompatImageView appCompatImageView8 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.rate_up);
                                                                                    if (appCompatImageView8 != null) {
                                                                                        i = R.id.subtitles_view;
                                                                                        StrokeTextView strokeTextView3 = (StrokeTextView) ViewBindings.findChildViewById(view, R.id.subtitles_view);
                                                                                        if (strokeTextView3 != null) {
                                                                                            i = R.id.surface_player;
                                                                                            SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(view, R.id.surface_player);
                                                                                            if (surfaceView != null) {
                                                                                                i = R.id.view_layout;
                                                                                                RelativeLayout relativeLayout4 = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.view_layout);
                                                                                                if (relativeLayout4 != null) {
                                                                                                    i = R.id.watermarkview;
                                                                                                    FrameLayout frameLayout7 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.watermarkview);
                                                                                                    if (frameLayout7 != null) {
                                                                                                        // Reached only when all twenty-four required lookups
                                                                                                        // returned non-null. Casting the root to
                                                                                                        // RelativeLayout throws ClassCastException if bind
                                                                                                        // was given a view of another type.
                                                                                                        return new PopupExoPlayerBinding((RelativeLayout) view, frameLayout2, relativeLayout, relativeLayout2, appCompatImageView, linearLayout, appCompatImageView2, appCompatImageView3, appCompatImageView4, relativeLayout3, frameLayout3, strokeTextView, progressBar, appCompatImageView5, textView, rangeSeekBar, appCompatImageView6, strokeTextView2, frameLayout4, frameLayout5, frameLayout6, appCompatImageView7, appCompatImageView8, strokeTextView3, surfaceView, relativeLayout4, frameLayout7);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null. getResourceName turns the numeric ID
        // in i into its resource name for the message, so bind reports a missing view as
        // NullPointerException and never returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
