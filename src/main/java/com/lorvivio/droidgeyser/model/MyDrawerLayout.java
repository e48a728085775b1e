/*
 * A DrawerLayout that can sit inside wrap_content or scrolling parents. It rewrites both measure
 * specs to EXACTLY before DrawerLayout measures, because DrawerLayout rejects specs in any other
 * mode.
 */
package com.lorvivio.droidgeyser.model;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class MyDrawerLayout extends DrawerLayout
{
    public MyDrawerLayout(Context context)
    {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode changes and the size is kept: AT_MOST 800 becomes EXACTLY 800, while
        // UNSPECIFIED with size 0 becomes EXACTLY 0.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
