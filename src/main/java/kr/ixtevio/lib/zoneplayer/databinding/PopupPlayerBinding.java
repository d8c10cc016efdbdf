/*
 * Gives calling code typed fields for the views of the popup_player layout, the smaller popup
 * player with no seek, rate or volume controls. inflate builds the tree and hands its root to
 * bind; bind can also be called on an existing tree. bind checks all eight child lookups in a
 * fixed order. It either builds the binding or throws, naming the first missing ID, so no field of
 * a returned binding is null.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

/**
 * Unlike PopupExoPlayerBinding, it has no optional views: every child field is checked in bind
 * before construction.
 */
public final class PopupPlayerBinding implements ViewBinding {
    public final FrameLayout framePlayer;
    public final AppCompatImageView playerBack;
    public final AppCompatImageView playerFinish;
    public final RelativeLayout playerHeader;
    public final ProgressBar playerLoading;
    public final AppCompatImageView playerPlay;
    private final RelativeLayout rootView;
    public final StrokeTextView subtitlesView;
    public final SurfaceView surfacePlayer;

    /**
     * The parameter order must match the call in bind, because three parameters are
     * AppCompatImageView and a swap would bind the wrong button without a compile error.
     */
    private PopupPlayerBinding(RelativeLayout relativeLayout, FrameLayout frameLayout, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, RelativeLayout relativeLayout2, ProgressBar progressBar, AppCompatImageView appCompatImageView3, StrokeTextView strokeTextView, SurfaceView surfaceView) {
        this.rootView = relativeLayout;
        this.framePlayer = frameLayout;
        this.playerBack = appCompatImageView;
        this.playerFinish = appCompatImageView2;
        this.playerHeader = relativeLayout2;
        this.playerLoading = progressBar;
        this.playerPlay = appCompatImageView3;
        this.subtitlesView = strokeTextView;
        this.surfacePlayer = surfaceView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static PopupPlayerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates detached and then adds the root to viewGroup only when z is true, so bind always
     * receives the layout root. viewGroup must be non-null when z is true.
     */
    public static PopupPlayerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.popup_player, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The view must be a RelativeLayout, since the root is cast to that type once all children are
     * found.
     */
    public static PopupPlayerBinding bind(View view) {
        // i follows the lookup in progress. If subtitles_view is missing, i holds
        // R.id.subtitles_view when the chain falls through, and the exception names that resource.
        int i = R.id.frame_player;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.frame_player);
        if (frameLayout != null) {
            i = R.id.player_back;
            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_back);
            if (appCompatImageView != null) {
                i = R.id.player_finish;
                AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_finish);
                if (appCompatImageView2 != null) {
                    i = R.id.player_header;
                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.player_header);
                    if (relativeLayout != null) {
                        i = R.id.player_loading;
                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.player_loading);
                        if (progressBar != null) {
                            i = R.id.player_play;
                            AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.player_play);
                            if (appCompatImageView3 != null) {
                                i = R.id.subtitles_view;
                                StrokeTextView strokeTextView = (StrokeTextView) ViewBindings.findChildViewById(view, R.id.subtitles_view);
                                if (strokeTextView != null) {
                                    i = R.id.surface_player;
                                    SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(view, R.id.surface_player);
                                    if (surfaceView != null) {
                                        // All eight lookups succeeded. The cast of the root throws
                                        // ClassCastException for a view that is not a
                                        // RelativeLayout.
                                        return new PopupPlayerBinding((RelativeLayout) view, frameLayout, appCompatImageView, appCompatImageView2, relativeLayout, progressBar, appCompatImageView3, strokeTextView, surfaceView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when some lookup returned null. The failure is reported as
        // NullPointerException with the resource name of i, not as a null return.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
