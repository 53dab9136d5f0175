/*
 * Subclasses the fast-scroller library's title bubble with a String section type, so the section
 * value the scroller hands in becomes the bubble text.
 */
package valsarix.market.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The fast scroller's bubble in the library list: shows the section (the first letter of the
 * localized item name) under the handle.
 */
public class SectionTitleIndicator extends xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator<String> {

    public SectionTitleIndicator(Context context) {
        super(context);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(String section) {
        // The section is shown unchanged, so any shortening or formatting happens where the string
        // is produced.
        setTitleText(section);
    }
}
