// Stand-in for com.github.paolorotolo.appintro.AppIntroFragment of the AppIntro library (4.x, androidx
// build), which Maven Central does not serve. Only newInstance(SliderPage), which GuideActivity calls;
// the slide's views are built in code.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

/**
 * One guide slide: the title on top, the image in the middle and the description below, over the
 * page's background.
 */
public class AppIntroFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESC = "desc";
    private static final String ARG_DRAWABLE = "drawable";
    private static final String ARG_BG_DRAWABLE = "bg_drawable";

    public AppIntroFragment() {
    }

    public static AppIntroFragment newInstance(SliderPage sliderPage) {
        AppIntroFragment fragment = new AppIntroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, sliderPage.getTitle());
        args.putString(ARG_DESC, sliderPage.getDescription());
        args.putInt(ARG_DRAWABLE, sliderPage.getImageDrawable());
        args.putInt(ARG_BG_DRAWABLE, sliderPage.getBgDrawable());
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int padding = dp(32);

        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Room at the bottom for AppIntro's button bar.
        layout.setPadding(padding, padding, padding, padding + dp(56));
        if (args.getInt(ARG_BG_DRAWABLE) != 0) {
            layout.setBackgroundResource(args.getInt(ARG_BG_DRAWABLE));
        }

        TextView title = new TextView(inflater.getContext());
        title.setText(args.getString(ARG_TITLE));
        // Title and description are always white here, while AppIntro's own slide takes their
        // colours and typefaces from the SliderPage.
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        title.setGravity(Gravity.CENTER);
        layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(inflater.getContext());
        if (args.getInt(ARG_DRAWABLE) != 0) {
            image.setImageResource(args.getInt(ARG_DRAWABLE));
        }
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        imageParams.topMargin = padding;
        imageParams.bottomMargin = padding;
        layout.addView(image, imageParams);

        TextView description = new TextView(inflater.getContext());
        description.setText(args.getString(ARG_DESC));
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);
        layout.addView(description, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
