package com.lorderex.signalsplatform.Code.Objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The arrow strip of the signals tab: scrolling it scrolls hsvToScroll, the table, to the same
 * position.
 */
public class SemiScrollHorizontalView extends HorizontalScrollView {

    public HorizontalScrollView hsvToScroll;

    public SemiScrollHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (hsvToScroll != null) {
            hsvToScroll.scrollTo(l, hsvToScroll.getScrollY());
        }
    }
}
