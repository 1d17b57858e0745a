/*
 * Grid layout manager that lets its children be shifted left by up to one view width and back,
 * whatever the grid's orientation. It reports twice the RecyclerView's width to the
 * GridLayoutManager code, tracks the children's net horizontal shift in offset, and adds that
 * shift whenever children are laid out, so a relayout keeps the scrolled position.
 */
package Brand.Manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CustomGridLayoutManager extends GridLayoutManager {
    private OrientationHelper orientationHelperForHorizontal;
    /**
     * Net horizontal shift of the children in pixels: 0 at rest and negative after scrolling
     * right. scrollHorizontallyBy keeps its own changes within [-width, 0].
     */
    private int offset;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int getExtra() {
        return super.getWidth();
    }

    /**
     * Any GridLayoutManager code that calls getWidth on this object sees double the real width,
     * because getExtra reads the width that is not overridden.
     */
    @Override
    public int getWidth() {
        return super.getWidth() + getExtra();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }


        ensureLayoutState();
        final int layoutDirection = dx > 0 ? 1 : -1;
        final int absDx = Math.abs(dx);
        // Gets the space left in the scroll direction. Example: width 1000, offset -900, dx 300
        // gives a limit of 1000 - 900 = 100, so only 100 is consumed and offset ends at -1000. At
        // offset 0 a leftward scroll has a limit of 0 and consumes nothing.
        int offsetDirection = calculateHorizontalOffsetForScroll(layoutDirection);

        if(offsetDirection < 0){
            return 0;
        }

        final int consumed = absDx > offsetDirection ? layoutDirection * offsetDirection : dx;

        // The horizontal helper forwards this to offsetChildrenHorizontal, which also updates
        // offset.
        orientationHelperForHorizontal.offsetChildren(-consumed);

        return consumed;
    }

    private int calculateHorizontalOffsetForScroll(int layoutDirection) {
        return layoutDirection == 1 ? getExtra() + offset : -offset;
    }

    void ensureLayoutState(){
        if(orientationHelperForHorizontal == null){
            orientationHelperForHorizontal = OrientationHelper.createOrientationHelper(this, HORIZONTAL);
        }
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        // Adding offset places newly laid-out children at the scrolled position instead of
        // snapping them back to zero.
        super.layoutDecoratedWithMargins(child, left + offset, top, right + offset, bottom);
    }

    @Override
    public void offsetChildrenHorizontal(int dx) {
        super.offsetChildrenHorizontal(dx);
        offset += dx;
    }

    @Override
    public boolean canScrollHorizontally() {
        // True even for a vertical grid, so horizontal drags always reach scrollHorizontallyBy.
        return true;
    }
}
