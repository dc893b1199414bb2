/*
 * Caps a ListView's height at a set number of rows, measured from the first item, so longer lists
 * scroll within that height; with a count of 0, no adapter or no items, it measures like a plain
 * ListView.
 */
package com.example.universalsdk.CommonUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 最多显示固定条数的ListView，超出部分滚动
 */
public class FixItemListView extends ListView {

    private int fixItemCount = 0;

    public FixItemListView(Context context) {
        super(context);
    }

    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixItemCount(int count) {
        fixItemCount = count;
        // Re-measures so the new cap takes effect at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (fixItemCount > 0 && adapter != null && adapter.getCount() > 0) {
            //按第一项的高度算出最大高度
            View item = adapter.getView(0, null, this);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // E.g. row height 40px, count 3, divider 2px, padding 8px top and bottom: 120 + 2 * 2
            // + 16 = 140px.
            int maxHeight = item.getMeasuredHeight() * fixItemCount + getDividerHeight() * (fixItemCount - 1)
                    + getPaddingTop() + getPaddingBottom();
            // A bounded parent size still wins when it is smaller than the computed cap.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                maxHeight = Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
            }
            // AT_MOST lets a list with fewer rows than the cap shrink below it.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
