/*
 * Gives calling code typed fields for the popup_subtitles layout: a close icon, a language list,
 * an on/off switch and two text views under a LinearLayout root. inflate builds the tree and
 * passes it to bind, which looks up each child in a fixed order. bind either constructs the
 * binding with every field non-null or throws NullPointerException naming the first ID it could
 * not find.
 */
package kr.ixtevio.lib.zoneplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class PopupSubtitlesBinding implements ViewBinding {
    public final AppCompatImageView ivClose;
    public final ListView listSubtitlesLang;
    private final LinearLayout rootView;
    public final Switch swSubtitlesOnOff;
    public final TextView tvPopupTitle;
    public final TextView tvSubtitlesOnOff;

    /**
     * Fields are assigned in parameter order, and the two TextView parameters must stay in the
     * order bind passes them or the title and the on/off label would be swapped.
     */
    private PopupSubtitlesBinding(LinearLayout linearLayout, AppCompatImageView appCompatImageView, ListView listView, Switch switchView, TextView textView, TextView textView2) {
        this.rootView = linearLayout;
        this.ivClose = appCompatImageView;
        this.listSubtitlesLang = listView;
        this.swSubtitlesOnOff = switchView;
        this.tvPopupTitle = textView;
        this.tvSubtitlesOnOff = textView2;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static PopupSubtitlesBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The root is inflated unattached so bind receives it directly. It is added to viewGroup
     * afterwards only when z is true, which requires viewGroup to be non-null.
     */
    public static PopupSubtitlesBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.popup_subtitles, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * i is updated before each lookup and so always names the view being checked. The casts assume
     * each ID belongs to a view of the stated type, and the root must be a LinearLayout.
     */
    public static PopupSubtitlesBinding bind(View view) {
        int i = R.id.iv_close;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.iv_close);
        if (appCompatImageView != null) {
            i = R.id.list_subtitles_lang;
            ListView listView = (ListView) ViewBindings.findChildViewById(view, R.id.list_subtitles_lang);
            if (listView != null) {
                i = R.id.sw_subtitles_on_off;
                Switch switchView = (Switch) ViewBindings.findChildViewById(view, R.id.sw_subtitles_on_off);
                if (switchView != null) {
                    i = R.id.tv_popup_title;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_popup_title);
                    if (textView != null) {
                        i = R.id.tv_subtitles_on_off;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_subtitles_on_off);
                        if (textView2 != null) {
                            // Reached only when all five lookups returned non-null. The root cast
                            // throws ClassCastException for any other root type.
                            return new PopupSubtitlesBinding((LinearLayout) view, appCompatImageView, listView, switchView, textView, textView2);
                        }
                    }
                }
            }
        }
        // The first missing required view ends binding here. Its ID, held in i, is turned into a
        // resource name for the exception message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
