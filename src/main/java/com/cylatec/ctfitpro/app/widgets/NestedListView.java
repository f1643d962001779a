/*
 * A ListView measured tall enough to show every item, so its height comes from its content instead
 * of its own scrolling.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestedListView extends ListView {

    public NestedListView(Context ctx) {
        super(ctx);
    }

    public NestedListView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    // 以最大高度测量，使所有item都能显示
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size within the bits a MeasureSpec can hold.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
