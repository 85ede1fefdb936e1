/*
 * Extends ListView so that horizontal drags go to the touched SwipeMenuLayout before the list sees
 * them. setAdapter wraps each non-null adapter in a SwipeMenuAdapter, so rows are such layouts.
 * dispatchTouchEvent records the down point and turns a mostly horizontal move past the touch slop
 * into a swipe. It then cancels the list's own handling and slides the row; on release the row
 * opens if more than half of its menu shows. openView remembers the open row, and blocked swallows
 * the rest of a gesture whose down only closed that row.
 */
package com.braverex.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show the actions made by its SwipeMenuCreator. One row is
 * open at a time; a touch anywhere else first closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * index is the action's place in the row's menu. Returning false closes the row.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The row under the current gesture's down point, or null when the down missed every row.
     */
    private SwipeMenuAdapter.SwipeMenuLayout touchView;
    private SwipeMenuAdapter.SwipeMenuLayout openView;
    private float downX, downY, startOffset;
    private boolean swiping, blocked;
    private int touchSlop;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed on unwrapped, so clearing the adapter still works.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives -1 outside any row, and getChildAt returns null for an
                // index out of range, so touchView becomes null there.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchView = child instanceof SwipeMenuAdapter.SwipeMenuLayout ? (SwipeMenuAdapter.SwipeMenuLayout) child : null;
                // Only a touch on the shown actions of the open row reaches them; any other closes it.
                if (openView != null && openView.isOpen
                        && (touchView != openView || downX < openView.getWidth() - openView.menuWidth)) {
                    // For a row 1080 wide with menuWidth 300, a down at x below 780, or a down on
                    // another row, closes it.
                    openView.close(true);
                    openView = null;
                    // The down is consumed and blocked stays set, so the moves and the release of
                    // this gesture never reach the list or a row.
                    blocked = true;
                    return true;
                }
                blocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (blocked) {
                    return true;
                }
                // Positive when the finger moves left, the direction that reveals the menu.
                float dx = downX - ev.getX();
                // Rows with no menu items never start a swipe; once a swipe has started, vertical
                // movement no longer matters.
                if (!swiping && touchView != null && touchView.menuWidth > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The swipe starts from the row's current offset, so dragging an open row
                    // moves it from where it already is.
                    startOffset = touchView.getOffset();
                    // The list and the row stop tracking this touch as a tap or scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging back to the right lowers the offset, and swipe clamps the result.
                    touchView.swipe(startOffset + dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (blocked) {
                    blocked = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    // With menuWidth 300, an offset of 160 opens the row, while 150 or less slides
                    // it back closed.
                    if (touchView.getOffset() > touchView.menuWidth / 2f) {
                        touchView.open();
                        openView = touchView;
                    } else {
                        touchView.close(true);
                    }
                    return true;
                }
                break;
        }
        // Every event not consumed above, including a whole gesture that never becomes a swipe,
        // reaches the list as usual.
        return super.dispatchTouchEvent(ev);
    }
}
