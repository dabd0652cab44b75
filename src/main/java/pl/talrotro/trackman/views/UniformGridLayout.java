package pl.talrotro.trackman.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;

/**
 * Lays children out in a fixed rowCount by columnCount grid of equal cells, filled row by row.
 * Both counts default to 1.
 */
public class UniformGridLayout extends ViewGroup {
    private int rowCount, columnCount;
    private float verticalSpacing, horizontalSpacing;

    public UniformGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readCustomAttributes(context, attrs);
    }

    public UniformGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readCustomAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UniformGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readCustomAttributes(context, attrs);
    }

    private void readCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UniformGridLayout);
        rowCount = ta.getInt(R.styleable.UniformGridLayout_rowCount, 1);
        columnCount = ta.getInt(R.styleable.UniformGridLayout_columnCount, 1);
        verticalSpacing = ta.getDimension(R.styleable.UniformGridLayout_verticalSpacing, 0f);
        horizontalSpacing = ta.getDimension(R.styleable.UniformGridLayout_horizontalSpacing, 0f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure view size
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Calculate free space for UniformGridLayout
        int freeWidth = width - getPaddingLeft() - getPaddingRight();
        int freeHeight = height - getPaddingTop() - getPaddingBottom();
        // Calculate sizes of child views
        int columnWidth = getColumnWidth(freeWidth);
        // Every child gets exactly one cell size, whatever it asks for.
        int rowHeight = getRowHeight(freeHeight);
        // Prepare sizes to pass to children measure methods
        int childWidthSize = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
        int childHeightSize = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        // Measure children
        for(int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSize, childHeightSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r-l;
        int height= b-t;
        int freeWidth = width - getPaddingLeft() - getPaddingRight();
        int freeHeight = height - getPaddingTop() - getPaddingBottom();
        int columnWidth = getColumnWidth(freeWidth);
        int rowHeight = getRowHeight(freeHeight);

        int childY=getPaddingTop();
        // The position is accumulated in int with a float spacing, so the fractional part of the
        // spacing is dropped each step.
        for(int i=0; i<rowCount; i++, childY += rowHeight + verticalSpacing) {
            int childX=getPaddingLeft();
            for(int j=0; j<columnCount; j++, childX += columnWidth + horizontalSpacing) {
                // Cells past the last child stay empty. Children past rowCount * columnCount are
                // measured but never laid out.
                if (i*columnCount+j < getChildCount())
                    getChildAt(i*columnCount+j).layout(childX, childY, childX + columnWidth, childY + rowHeight);
            }
        }
    }

    /**
     * Returns height that single child should have in order to evenly divide layout
     * @param freeSpaceHeight Height of free space for subviews (does not subtract padding)
     * @return Height of a subview
     */
    private int getRowHeight(int freeSpaceHeight) {
        // For example, a height of 300 with 3 rows and spacing 15 gives (300 - 30) / 3 = 90.
        return Math.round((freeSpaceHeight - (rowCount-1.f) * verticalSpacing)/(float)rowCount);
    }

    /**
     * Returns width that single child should have in order to evenly divide layout
     * @param freeSpaceWidth Width of free space for subviews (does not subtract padding)
     * @return Width of a subview
     */
    private int getColumnWidth(int freeSpaceWidth) {
        return Math.round((freeSpaceWidth - (columnCount-1.f) * horizontalSpacing)/(float)columnCount);
    }

}
