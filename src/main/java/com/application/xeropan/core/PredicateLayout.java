/*
 * Places children in rows, left to right, moving a child to the next row when it would pass the
 * right edge, unless it is first in its row. onMeasure and onLayout run the same walk over
 * non-GONE children: the first sizes the group and the second positions the children. Their
 * wrapping rules must stay in step, or children will land outside the measured height. After each
 * layout, the next free spot is saved for the getters. Children must carry MarginLayoutParams,
 * which the overrides at the end ensure.
 */
package com.application.xeropan.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right like words in a line, wrapping to a new line when a child
 * does not fit. It also tells where the next child would go (getNextXPos / getNextYPos).
 */
public class PredicateLayout extends ViewGroup {

    private int nextXPos;
    private int nextYPos;

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PredicateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Children get at most the free height. When the parent sets no limit, as a ScrollView
        // does, children get unlimited height.
        int childHeightMeasureSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int maxLineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A child may be as wide as a whole row but no wider, so an overlong child is measured
            // narrower instead of overflowing.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.AT_MOST), childHeightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wraps only when it would pass the right edge and is not first in its row.
            // Without the second check, a child wider than the row would leave an empty row above
            // it. Example: width 300, xpos 250 and a child 80 wide give 330 > 300, so the child
            // starts a new row.
            if (xpos + childWidth > getPaddingLeft() + width && xpos > getPaddingLeft()) {
                xpos = getPaddingLeft();
                ypos += maxLineHeight;
                maxLineHeight = 0;
            }
            maxLineHeight = Math.max(maxLineHeight, childHeight);
            xpos += childWidth;
        }

        // The height is the top of the last row plus that row's tallest child plus bottom padding.
        // With no visible children, it is just the two paddings.
        int measuredHeight = ypos + maxLineHeight + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        // The width always takes the full spec size, whatever the children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This limit equals getPaddingLeft() + width in onMeasure when the measured width matches
        // the spec. Here margins are added in the test itself, whereas onMeasure had already
        // folded them into childWidth.
        int width = r - l - getPaddingRight();
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int maxLineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (xpos + lp.leftMargin + childWidth + lp.rightMargin > width && xpos > getPaddingLeft()) {
                xpos = getPaddingLeft();
                ypos += maxLineHeight;
                maxLineHeight = 0;
            }
            // The slot starts at xpos, and the child sits inside it, offset by its left and top
            // margins.
            child.layout(xpos + lp.leftMargin, ypos + lp.topMargin, xpos + lp.leftMargin + childWidth, ypos + lp.topMargin + childHeight);
            xpos += lp.leftMargin + childWidth + lp.rightMargin;
            maxLineHeight = Math.max(maxLineHeight, lp.topMargin + childHeight + lp.bottomMargin);
        }
        // xpos is just past the last child's right margin, and ypos is the top of its row. With no
        // visible children, both equal the top-left padding.
        nextXPos = xpos;
        nextYPos = ypos;
    }

    /**
     * Where the next child would start, left, after the last layout.
     */
    public int getNextXPos() {
        return nextXPos;
    }

    /**
     * The top of the line the next child would start on, after the last layout.
     */
    public int getNextYPos() {
        return nextYPos;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes addView replace them through
        // generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in measure and
        // layout hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Existing margins are copied when present. Otherwise only width and height are kept, with
        // zero margins.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
