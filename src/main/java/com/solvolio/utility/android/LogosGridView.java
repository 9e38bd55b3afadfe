/*
 * Lays out children as a grid of equal, fixed-height cells, filling rows left to right and
 * skipping GONE children. setWidth only stores the content width. populateGrid turns that width
 * into a column count and requests layout, so it must follow setWidth. onMeasure and onLayout
 * compute the cell width the same way.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out as a grid of equal cells, filling each row left to right. The number of
 * columns is chosen by {@link #populateGrid} from the grid width so that cells are at least
 * {@link #MIN_CELL_WIDTH_DIP} wide.
 */
public class LogosGridView extends ViewGroup {
    private static final int MIN_CELL_WIDTH_DIP = 64;
    private static final int CELL_HEIGHT_DIP = 48;
    private static final int CELL_SPACING_DIP = 2;

    private float m_width;
    private int m_columnCount = 1;

    public LogosGridView(Context context) {
        super(context);
    }

    public LogosGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogosGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the width, in pixels, that the grid's columns share.
     */
    public void setWidth(float width) {
        m_width = width;
    }

    /**
     * Arranges the cells added with addView into rows, using the width given to {@link #setWidth}.
     */
    public void populateGrid() {
        int minCellWidth = LengthUtility.scaleDipToPx(MIN_CELL_WIDTH_DIP);
        int spacing = LengthUtility.scaleDipToPx(CELL_SPACING_DIP);
        // Every column but the last needs its minimum width plus one spacing. At density 2 (128 px
        // minimum, 4 px spacing), a 500 px width gives 504 / 132 = 3 columns. Too small a width
        // still gives 1.
        m_columnCount = Math.max(1, (int) ((m_width + spacing) / (minCellWidth + spacing)));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The setWidth value when it is positive, else the spec size; padding is added on top when
        // the measured width is set.
        int width = m_width > 0 ? Math.round(m_width) : MeasureSpec.getSize(widthMeasureSpec);
        int spacing = LengthUtility.scaleDipToPx(CELL_SPACING_DIP);
        int cellWidth = getCellWidth(width, spacing);
        int cellHeight = LengthUtility.scaleDipToPx(CELL_HEIGHT_DIP);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        int visibleCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
                visibleCount++;
            }
        }

        // Rounds up: 7 visible cells in 3 columns make 3 rows. With 96 px cells and 4 px spacing
        // the height is 3 × 100 − 4 = 296 px plus padding; no visible cells give 0.
        int rowCount = (visibleCount + m_columnCount - 1) / m_columnCount;
        int height = getPaddingTop() + getPaddingBottom() + Math.max(0, rowCount * (cellHeight + spacing) - spacing);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int spacing = LengthUtility.scaleDipToPx(CELL_SPACING_DIP);
        // Like onMeasure, the setWidth value wins; otherwise the laid-out width between the
        // paddings is used.
        int width = m_width > 0 ? Math.round(m_width) : right - left - getPaddingLeft() - getPaddingRight();
        int cellWidth = getCellWidth(width, spacing);
        int cellHeight = LengthUtility.scaleDipToPx(CELL_HEIGHT_DIP);

        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // index counts only visible children, so GONE ones leave no gap.
            int column = index % m_columnCount;
            int row = index / m_columnCount;
            int childLeft = getPaddingLeft() + column * (cellWidth + spacing);
            int childTop = getPaddingTop() + row * (cellHeight + spacing);
            child.layout(childLeft, childTop, childLeft + cellWidth, childTop + cellHeight);
            index++;
        }
    }

    private int getCellWidth(int width, int spacing) {
        // Splits what the gaps leave: 500 px, 3 columns and 4 px spacing give (500 − 8) / 3 = 164
        // px. The result is never negative.
        return Math.max(0, (width - (m_columnCount - 1) * spacing) / m_columnCount);
    }
}
