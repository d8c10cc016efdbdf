// Stand-in for com.github.paolorotolo.appintro.model.SliderPage of the AppIntro library (4.x, androidx
// build), which Maven Central does not serve. Only the setters GuideActivity calls, with the getters
// AppIntroFragment reads them back through.
package com.github.paolorotolo.appintro.model;

/**
 * What one guide slide shows: title, description, image and background (drawable or colour
 * resource).
 */
public class SliderPage {
    private String title;
    private String description;
    private int imageDrawable;
    private int bgDrawable;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(int bgDrawable) {
        this.bgDrawable = bgDrawable;
    }
}
