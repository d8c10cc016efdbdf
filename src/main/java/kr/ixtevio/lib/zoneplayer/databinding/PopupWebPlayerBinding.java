/*
 * Gives calling code a typed field for the single WebView of the popup_web_player layout under a
 * FrameLayout root. inflate builds the tree and passes it to bind, which returns a binding only if
 * popWebView is present and otherwise throws naming that ID.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class PopupWebPlayerBinding implements ViewBinding {
    public final WebView popWebView;
    private final FrameLayout rootView;

    private PopupWebPlayerBinding(FrameLayout frameLayout, WebView webView) {
        this.rootView = frameLayout;
        this.popWebView = webView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static PopupWebPlayerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static PopupWebPlayerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.popup_web_player, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * With only one required view there is no tracking variable: the single lookup either succeeds
     * or leads straight to the throw. The root must be a FrameLayout, or the cast throws
     * ClassCastException.
     */
    public static PopupWebPlayerBinding bind(View view) {
        WebView webView = (WebView) ViewBindings.findChildViewById(view, R.id.popWebView);
        if (webView != null) {
            return new PopupWebPlayerBinding((FrameLayout) view, webView);
        }
        // The missing ID can only be popWebView, so it is written directly into the message
        // instead of being tracked.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.popWebView)));
    }
}
