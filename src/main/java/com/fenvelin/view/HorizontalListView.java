/*
 * Lays out adapter views side by side and scrolls them by moving the child views, not by changing
 * the view's scroll offset. Position is held as mFirst plus the first child's left edge
 * (pendingLeft), so onLayout can rebuild from those two values through jumpTo after data or size
 * changes. Drags from the gesture detector and fling frames from flingRunnable both call moveBy.
 * moveBy shifts the children, fills gaps at either end, clamps at the list ends and moves
 * off-screen views into scrap by view type, where obtain finds them again as convert views. Scroll
 * state and the visible range are reported to an optional OnScrollListener.
 */
package com.fenvelin.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 横向滚动的列表：子项来自 ListAdapter，手指拖动与惯性滑动，点击回调 OnItemClickListener。
 * 位置以第一个可见项 mFirst 及其左边距表示，子项宽度可以不同。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private static final int IDLE = 0, TOUCH_SCROLL = 1, FLING = 2;
    private ListAdapter adapter;
    private int mFirst = 0;
    /**
     * The first child's left edge, saved after every move so that a rebuild restores the same
     * scroll position.
     */
    private int pendingLeft = 0;
    /**
     * When true, the next onLayout discards the children and rebuilds from mFirst. Adapter changes
     * set it, and so does jumpTo when it runs before the width is known.
     */
    private boolean dataChanged = true;
    protected int selected = INVALID_POSITION;
    private int scrollState = IDLE;
    private boolean dragging;
    /**
     * The sub-pixel remainder of the drag distance, carried into the next scroll event.
     */
    private float restX;
    /**
     * The scroller's x at the previous fling frame; the difference from the current x is that
     * frame's movement.
     */
    private int lastFlingX;
    private OnScrollListener onScrollListener;
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<>();
    private final Scroller scroller;
    private final GestureDetector gesture;

    public interface OnScrollListener {
        void onScrollStateChanged(AdapterView<?> view, int scrollState);

        void onScroll(AdapterView<?> view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Adapter changes only flag a rebuild. The children are recreated in onLayout through jumpTo,
     * keeping mFirst and pendingLeft.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // Each frame moves by how far the scroller advanced since the last frame. Reaching a
            // list end or the scroller finishing stops the fling and returns to IDLE; otherwise
            // the runnable is posted again for the next frame.
            if (!scroller.computeScrollOffset()) {
                setScrollState(IDLE);
                return;
            }
            int x = scroller.getCurrX();
            boolean edge = moveBy(lastFlingX - x);
            lastFlingX = x;
            if (edge || scroller.isFinished()) {
                scroller.forceFinished(true);
                setScrollState(IDLE);
            } else {
                postOnAnimation(this);
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling. Returning true lets the detector deliver
                // the later scroll, fling and tap events.
                scroller.forceFinished(true);
                removeCallbacks(flingRunnable);
                dragging = false;
                restX = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragging) {
                    // The gesture is not claimed until horizontal movement exceeds vertical, so a
                    // vertically scrolling parent keeps it. Once claimed, the parent is told not
                    // to intercept for the rest of the gesture.
                    if (Math.abs(dx) <= Math.abs(dy)) {
                        return false;
                    }
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setScrollState(TOUCH_SCROLL);
                }
                // dx is the previous x minus the current x, so moving the finger right gives a
                // negative dx and a rightward move. Fractions carry over: dx -2.6 moves 2 and
                // keeps 0.6; the next -2.6 makes 3.2, moves 3 and keeps 0.2.
                restX -= dx;
                int step = (int) restX;
                restX -= step;
                moveBy(step);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!dragging) {
                    return false;
                }
                lastFlingX = 0;
                // The velocity is negated so that the scroller's x grows as the content moves
                // left, which matches moveBy(lastFlingX - x). The very wide bounds leave stopping
                // at the list ends to moveBy.
                scroller.fling(0, 0, (int) -vx, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                setScrollState(FLING);
                postOnAnimation(flingRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Hit-tests by x only; the child's index plus mFirst gives the adapter position.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = mFirst + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // Removing the observer from the old adapter stops its later changes from triggering
        // relayout here.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Scrap is cleared because its views came from the old adapter and must not be passed to
        // the new one as convert views.
        scrap.clear();
        removeAllViewsInLayout();
        mFirst = 0;
        pendingLeft = 0;
        selected = INVALID_POSITION;
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // Children hold positions from mFirst onward, so the child index is selected - mFirst; the
        // result is null when the item is off screen.
        int i = selected - mFirst;
        return i >= 0 && i < getChildCount() ? getChildAt(i) : null;
    }

    /** 选中 position；不在可见范围时把它滚到最左。 */
    @Override
    public void setSelection(int position) {
        selected = position;
        // A selection that is already visible does not scroll.
        if (getSelectedView() == null) {
            jumpTo(position, 0);
        }
    }

    /** 把 position 项放在距左边 left 像素处。 */
    protected void jumpTo(int position, int left) {
        // The current children go to scrap before the rebuild, so addChild can reuse them.
        if (adapter != null) {
            recycleAll();
        }
        mFirst = Math.max(position, 0);
        pendingLeft = left;
        // Before the first layout the width is 0 and nothing can be filled, so the values are
        // stored and onLayout repeats the call.
        if (adapter == null || getWidth() == 0) {
            dataChanged = true;
            requestLayout();
            return;
        }
        int count = adapter.getCount();
        if (count > 0) {
            // Clamps the position to the last item, e.g. 50 with 20 items becomes 19. moveBy(0)
            // then fills both sides and clamps at the list ends.
            mFirst = Math.min(mFirst, count - 1);
            addChild(mFirst, -1, left);
            moveBy(0);
        }
        dataChanged = false;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, so a drag can start over clickable
        // items.
        boolean handled = gesture.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // onFling runs inside gesture.onTouchEvent on ACTION_UP and sets FLING first, so this
        // check only ends a drag that did not fling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollState == TOUCH_SCROLL) {
            setScrollState(IDLE);
        }
        handled |= super.dispatchTouchEvent(ev);
        // dragging is cleared after the super dispatch so that onInterceptTouchEvent still returns
        // true during this up event.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag starts, the children lose the rest of the gesture and receive a cancel
        // instead of a click.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event that reaches this view, so the detector keeps receiving the stream
        // when no child takes the down event.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height, the height comes from item 0 measured with unbounded height,
        // plus padding, and is limited by the AT_MOST size. The probe view then goes to scrap and
        // is reused during layout.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View child = obtain(0);
            measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            scrap(child, 0);
            int h = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        // Rebuilds when the data changed, the bounds changed or there are no children yet.
        // Otherwise it re-measures the existing children to the current height and stacks them
        // again from the first child's left edge, without recreating them.
        if (dataChanged || changed || getChildCount() == 0) {
            jumpTo(mFirst, pendingLeft);
        } else {
            int left = getChildAt(0).getLeft();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureItem(child, heightSpec());
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
            moveBy(0);
        }
    }

    /** 子项右移 dx 像素，补齐两端，越界时贴边；贴边返回 true。 */
    private boolean moveBy(int dx) {
        if (adapter == null || getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetLeftAndRight(dx);
        fillGaps();
        int c = getChildCount();
        int left = getChildAt(0).getLeft(), right = getChildAt(c - 1).getRight();
        int fix = 0;
        // A gap after the last item pulls the content right, but when the first item is shown its
        // left edge may not move past 0, and that rule wins. With 300 px of items in a 500 px
        // view, the right clamp gives 200, the left edge would become 200, so fix becomes -0 and
        // the items stay left-aligned.
        if (mFirst + c >= adapter.getCount() && right < getWidth()) {
            fix = getWidth() - right;
        }
        if (mFirst == 0 && left + fix > 0) {
            fix = -left;
        }
        if (fix != 0) {
            for (int i = 0; i < c; i++) getChildAt(i).offsetLeftAndRight(fix);
            fillGaps();
        }
        // Views fully off screen are removed, but at least one child is always kept so the
        // position stays anchored. In the second loop, mFirst + getChildCount() after removal
        // equals the removed view's position.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
            View v = getChildAt(0);
            removeViewInLayout(v);
            scrap(v, mFirst++);
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
            View v = getChildAt(getChildCount() - 1);
            removeViewInLayout(v);
            scrap(v, mFirst + getChildCount());
        }
        pendingLeft = getChildAt(0).getLeft();
        invalidate();
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, mFirst, getChildCount(), adapter.getCount());
        }
        // Reports an edge only when clamping happened during real movement, so a moveBy(0) from
        // layout never stops a fling.
        return fix != 0 && dx != 0;
    }

    private void fillGaps() {
        int count = adapter.getCount();
        int right = getChildAt(getChildCount() - 1).getRight();
        // Appends items on the right until the right edge reaches the width or the items run out.
        // It then prepends on the left while the first child starts right of 0 and earlier items
        // remain.
        while (right < getWidth() && mFirst + getChildCount() < count) {
            right = addChild(mFirst + getChildCount(), -1, right).getRight();
        }
        int left = getChildAt(0).getLeft();
        while (left > 0 && mFirst > 0) {
            mFirst--;
            View v = addChild(mFirst, 0, 0);
            // The new child is first laid out at 0, then shifted so that its right edge meets the
            // previous first child's left edge.
            v.offsetLeftAndRight(left - v.getRight());
            left = v.getLeft();
        }
    }

    /**
     * index -1 appends at the end and 0 inserts at the front. The child is laid out at left with
     * its measured size, just below the top padding.
     */
    private View addChild(int position, int index, int left) {
        View child = obtain(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, index, lp, true);
        measureItem(child, heightSpec());
        child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        return child;
    }

    private int heightSpec() {
        // The exact content height; this is 0 before the view has been laid out.
        return MeasureSpec.makeMeasureSpec(Math.max(getHeight() - getPaddingTop() - getPaddingBottom(), 0), MeasureSpec.EXACTLY);
    }

    private void measureItem(View child, int parentHeightSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // A fixed width is used exactly; any other width is measured unspecified, so items take
        // their natural width. A fixed height is used exactly; an unbounded parent gives
        // unspecified; MATCH_PARENT takes exactly the parent height; anything else takes at most
        // that height.
        int w = lp == null ? LayoutParams.WRAP_CONTENT : lp.width;
        int h = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
        int size = MeasureSpec.getSize(parentHeightSpec);
        boolean bounded = MeasureSpec.getMode(parentHeightSpec) != MeasureSpec.UNSPECIFIED;
        int hs = h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                : !bounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(size, h == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int ws = w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(ws, hs);
    }

    private View obtain(int position) {
        // The last scrapped view of the same type is passed as the convert view; the adapter may
        // reuse it or return a new one.
        ArrayList<View> list = scrap.get(adapter.getItemViewType(position));
        View convert = list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
        return adapter.getView(position, convert, this);
    }

    private void scrap(View v, int position) {
        // Drops positions past the end, which occur after the data shrank, and negative view
        // types, which include Adapter.IGNORE_ITEM_VIEW_TYPE.
        if (position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        ArrayList<View> list = scrap.get(type);
        if (list == null) {
            scrap.put(type, list = new ArrayList<>());
        }
        list.add(v);
    }

    private void recycleAll() {
        // Positions are computed from mFirst, so this must run before mFirst changes.
        for (int i = 0; i < getChildCount(); i++) scrap(getChildAt(i), mFirst + i);
        removeAllViewsInLayout();
    }

    private void setScrollState(int state) {
        // The listener is notified only when the state actually changes.
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(this, state);
        }
    }
}
