package com.application.xeropan.fallback.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.fallback.models.IslandFallbackIndicatorVM;
import com.application.xeropan.fallback.models.IslandFallbackVM;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One page of the fallback island: the page's picture with a marker (IslandFallbackIndicatorView)
 * for each of its indicators, in the order of the page's indicators. The markers' points are given
 * for a page of DESIGN_WIDTH x DESIGN_HEIGHT and are scaled to the page's size, again whenever the
 * size changes.
 */
@EViewGroup(R.layout.view_island_fallback_item)
public class IslandFallbackItemView extends RelativeLayout {

    private static final float DESIGN_WIDTH = 750f;
    private static final float DESIGN_HEIGHT = 600f;

    @ViewById
    ImageView islandImage;

    @ViewById
    RelativeLayout indicatorContainer;

    private IslandFallbackVM page;
    private int placedWidth;
    private int placedHeight;

    public IslandFallbackItemView(Context context) {
        super(context);
    }

    public void bind(IslandFallbackVM page) {
        this.page = page;
        islandImage.setImageResource(page.getDrawable());
        indicatorContainer.removeAllViews();
        for (int i = 0; i < page.getIndicators().size(); i++) {
            indicatorContainer.addView(IslandFallbackIndicatorView_.build(getContext()),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        placeIndicators(getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // a new size places the markers again and measures them anew, so the layout that follows
        // already has them in place
        if (page != null && (getMeasuredWidth() != placedWidth || getMeasuredHeight() != placedHeight)) {
            placeIndicators(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void placeIndicators(int width, int height) {
        placedWidth = width;
        placedHeight = height;
        for (int i = 0; i < indicatorContainer.getChildCount() && i < page.getIndicators().size(); i++) {
            IslandFallbackIndicatorVM indicator = page.getIndicators().get(i);
            ((IslandFallbackIndicatorView) indicatorContainer.getChildAt(i)).bind(indicator, width / DESIGN_WIDTH, height / DESIGN_HEIGHT);
        }
    }

    public ViewGroup getIndicatorContainer() {
        return indicatorContainer;
    }
}
