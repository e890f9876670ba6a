package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Extend the ViewGroup class to implement a FlowLayout
 */
public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context) {
        super(context);
    }

    /**
     * Lays out rows from getIndexesPerRow; each row is offset horizontally and each child is
     * centred vertically within its row's tallest child.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // get the available width for the child views
        int childWidth = r - l - (getPaddingLeft() + getPaddingRight());

        int left = 0, top = getPaddingTop();
        // convert values in DIP to pixels
        final float rowSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics());
        // Keep this 10dp gap equal to the ones in getIndexesPerRow and onMeasure, or the row
        // breaks there won't match the positions set here.
        final float itemSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());

        // get indexes of views per row
        SparseArray<List<Integer>> indexesPerRow = getIndexesPerRow(childWidth);

        for (int i = 0; i < indexesPerRow.size(); i++) {

            // compute row height and width
            int maxHeightPerRow = 0;
            int maxRowWidth = 0;

            for (Integer value : indexesPerRow.get(i)) {
                View v = getChildAt(value);
                maxRowWidth += v.getMeasuredWidth();
                maxHeightPerRow = Math.max(v.getMeasuredHeight(), maxHeightPerRow);
            }

            // Offset is half the width left after the summed child widths, spacing not included;
            // width 300 with children 80 and 100 gives 60.
            left =  getPaddingLeft() + (childWidth - maxRowWidth) / 2;
            int maxVerticalPadding = 0;

            for (Integer value : indexesPerRow.get(i)) {
                View v = getChildAt(value);
                int elementWidth = v.getMeasuredWidth();
                int elementHeight = v.getMeasuredHeight();

                // compute top position of View `v` in this row
                int posValue = (maxHeightPerRow - elementHeight)/2;
                int childTop2 = top + posValue;
                int childBottom2 = childTop2 + elementHeight;
                // compute left position of View `v` in this row
                int childLeft2 = left;
                int childRight2 = childLeft2 + elementWidth;
                // layout the child
                v.layout(childLeft2, childTop2, childRight2, childBottom2);
                // update left for next view
                left += (elementWidth + itemSpacing);
                maxVerticalPadding = Math.max(elementHeight, maxVerticalPadding);
            }

            // update top position for the next row
            top += (maxVerticalPadding + rowSpacing);

        }

    }

    /**
     * Assigns child indexes to rows greedily in child order; with no children the result is one
     * row holding an empty list.
     */
    private SparseArray<List<Integer>> getIndexesPerRow(int availableWidth) {

        final int VerticalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());

        List<Integer> cacheIndexValues = new ArrayList<>();
        SparseArray<List<Integer>> indexesPerRow = new SparseArray<>();
        int width = 0;
        int row = 0;
        //iterate over child view
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            // Each child counts its width plus a 10dp gap, the last child in a row included; a row
            // is full once the total reaches availableWidth.
            int childw = v.getMeasuredWidth();

            // estimate space taken by child view
            width += childw + VerticalGap;

            // if current view fit in row
            if (width < availableWidth) {
                cacheIndexValues.add(i);
            } else {
                // If the very first child already does not fit, row 0 is stored as an empty list
                // and that child starts row 1.
                indexesPerRow.put(row, cacheIndexValues);
                cacheIndexValues = new ArrayList<>();
                width = childw + VerticalGap;
                row++;
                cacheIndexValues.add(i);
            }
        }
        // The row in progress is always stored, so the result never has zero rows.
        indexesPerRow.put(row, cacheIndexValues);
        return indexesPerRow;
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // get spacing between rows and between items
        float rowSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics());
        float itemSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());

        // get padding and size
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // Width comes from the spec; children do not change it.
        int size = resolveSize(ViewGroup.LayoutParams.FILL_PARENT, widthMeasureSpec);

        // init value
        int rowSize = paddingLeft;
        int rowTop = paddingTop;
        int rowCount = paddingTop;
        int x = 0;
        int y = 0;
        int rowMaxHeight = 0;

        // iterate over children
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // measure the child view
            child.measure(getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, child.getLayoutParams().width), getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, child.getLayoutParams().height));

            // get size of view
            x = child.getMeasuredWidth() + (int) itemSpacing;
            // x already includes the item spacing cut down to whole pixels.
            y = child.getMeasuredHeight();

            // test if we need to change row or need to finish
            if (((x + rowSize + getPaddingRight()) > size)) {
                // This wrap test uses padding and spacing, not the test in getIndexesPerRow, so
                // the two can break rows at different children.
                rowSize = getPaddingLeft();
                rowTop += rowMaxHeight + rowSpacing;
                rowCount = rowTop;
                rowMaxHeight = 0;
            }

            // update maxHeight
            rowMaxHeight = Math.max(y, rowMaxHeight);

            // update row size
            rowSize += x;
        }

        // add last bottom padding
        rowCount += rowMaxHeight + getPaddingBottom();

        // set measure setting for this view
        setMeasuredDimension(size, resolveSize(rowCount, heightMeasureSpec));
    }
}
