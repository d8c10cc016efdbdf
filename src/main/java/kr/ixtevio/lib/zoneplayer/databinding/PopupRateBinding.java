/*
 * Gives calling code typed fields for the five child views of the popup_rate layout under a
 * LinearLayout root. inflate builds the tree and passes it to bind, and bind resolves rate_close,
 * rate_minus, rate_plus, rate_text and title_rate in that order. It either constructs the binding
 * with all five non-null or throws naming the first missing ID.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class PopupRateBinding implements ViewBinding {
    public final AppCompatImageView rateClose;
    public final AppCompatImageView rateMinus;
    public final AppCompatImageView ratePlus;
    public final TextView rateText;
    private final LinearLayout rootView;
    public final TextView titleRate;

    /**
     * The parameter order must follow the call in bind. Three AppCompatImageView and two TextView
     * parameters would accept a swapped argument without a compile error.
     */
    private PopupRateBinding(LinearLayout linearLayout, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, AppCompatImageView appCompatImageView3, TextView textView, TextView textView2) {
        this.rootView = linearLayout;
        this.rateClose = appCompatImageView;
        this.rateMinus = appCompatImageView2;
        this.ratePlus = appCompatImageView3;
        this.rateText = textView;
        this.titleRate = textView2;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static PopupRateBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Always inflates without attaching, so bind gets the layout root, then attaches by hand when
     * z is true. viewGroup must not be null in that case.
     */
    public static PopupRateBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.popup_rate, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The view passed in must be a LinearLayout, because the root is cast to that type after the
     * lookups. i holds the ID under test so the exception can name it.
     */
    public static PopupRateBinding bind(View view) {
        int i = R.id.rate_close;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.rate_close);
        if (appCompatImageView != null) {
            i = R.id.rate_minus;
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.rate_minus);
            if (appCompatImageView2 != null) {
                i = R.id.rate_plus;
                AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.rate_plus);
                if (appCompatImageView3 != null) {
                    i = R.id.rate_text;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.rate_text);
                    if (textView != null) {
                        i = R.id.title_rate;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.title_rate);
                        if (textView2 != null) {
                            // Reached only when all five lookups succeeded. A root of another type
                            // causes ClassCastException here.
                            return new PopupRateBinding((LinearLayout) view, appCompatImageView, appCompatImageView2, appCompatImageView3, textView, textView2);
                        }
                    }
                }
            }
        }
        // If, for example, rate_text is missing, i holds R.id.rate_text, and the message shows
        // that resource name. bind never returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
