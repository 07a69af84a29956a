/*
 * Wraps each list cell of RssItemAdapter in a frame whose height follows the width it is given by
 * a fixed ratio, so cells keep one shape at any column width.
 */
package com.mivorio.dev426248.app444549;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An RssItemAdapter whose cells keep the ratio "W:H" to the width that the layout gives them.
 */
public class AspectRatioAdapter extends RssItemAdapter
{
    private final int ratioWidth;
    private final int ratioHeight;

    public AspectRatioAdapter(MivorioRecyclerActivity activity, ItemClickListener clickListener, ItemShareListener shareListener,
            String ratio)
    {
        super(activity, clickListener, shareListener);
        // A text without ":" throws ArrayIndexOutOfBoundsException and a part that is not a whole
        // number throws NumberFormatException, both at construction.
        String[] parts = ratio.split(":");
        ratioWidth = Integer.parseInt(parts[0]);
        ratioHeight = Integer.parseInt(parts[1]);
    }

    @Override
    protected View createItemView(ViewGroup parent)
    {
        FrameLayout cell = new FrameLayout(parent.getContext())
        {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                // With "16:9" and a width of 320 px this gives 320 * 9 / 16 = 180 px; the height
                // is forced EXACTLY, so the content cannot change it.
                int height = MeasureSpec.getSize(widthMeasureSpec) * ratioHeight / ratioWidth;
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        };
        // The usual item layout is inflated against the frame and added as its only child.
        cell.addView(super.createItemView(cell));
        return cell;
    }
}
