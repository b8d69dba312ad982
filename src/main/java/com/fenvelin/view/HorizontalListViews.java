/*
 * Adds to the horizontal list strip one call that stores a position in the inherited selected
 * field and passes it, with a left offset in pixels, to jumpTo.
 */
package com.fenvelin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分类横条：HorizontalListView 加上按左边距定位选中项。
 */
public class HorizontalListViews extends HorizontalListView {
    public HorizontalListViews(Context context) {
        super(context);
    }

    public HorizontalListViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 选中 position 并把它放在距左边 x 像素处（到两端时贴边）。 */
    public void setSelectionFromLeft(int position, int x) {
        selected = position;
        jumpTo(position, x);
    }
}
