/*
 * Turns touches on a ListView into row drags and reports them to three optional listeners. A
 * gesture is tracked only from an ACTION_DOWN that lands on a row. While such a gesture lasts,
 * moves go to the drag listener and ACTION_UP ends it with either a drop or a removal, while
 * ACTION_CANCEL ends it with neither. Any listener left null is skipped.
 */
package nl.belnotro.aeroweather.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import nl.belnotro.aeroweather.listeners.DragListener;
import nl.belnotro.aeroweather.listeners.DropListener;
import nl.belnotro.aeroweather.listeners.RemoveListener;

/**
 * A list whose rows are dragged by touch: a row is picked up where the finger goes down and put
 * down on the row where it is lifted. A row lifted off the side of the list is removed.
 */
public class DragNDropListView extends ListView {

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragListener dragListener;

    /**
     * The adapter position where the current drag began, or INVALID_POSITION between gestures,
     * which hands touches back to the plain ListView.
     */
    private int startPosition = INVALID_POSITION;
    /**
     * The row view passed to onStartDrag and onStopDrag.
     */
    private View dragView;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            startPosition = pointToPosition(x, y);
            // A press outside any row keeps ordinary list behaviour, such as scrolling, for the
            // whole gesture.
            if (startPosition == INVALID_POSITION) return super.onTouchEvent(event);
            // getChildAt counts only visible rows, so position 12 with first visible position 10
            // is child 2.
            dragView = getChildAt(startPosition - getFirstVisiblePosition());
            if (dragListener != null) dragListener.onStartDrag(dragView);
            // Consuming the press makes the rest of the gesture arrive here.
            return true;
        }
        if (startPosition == INVALID_POSITION) return super.onTouchEvent(event);
        if (action == MotionEvent.ACTION_MOVE) {
            if (dragListener != null) dragListener.onDrag(x, y, this);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragListener != null) dragListener.onStopDrag(dragView);
            // Only a real lift drops the row, while a cancel just stops the drag.
            if (action == MotionEvent.ACTION_UP) drop(x, y);
            startPosition = INVALID_POSITION;
            dragView = null;
        }
        return true;
    }

    private void drop(int x, int y) {
        // A lift left of 0 or right of the width, for example x = -5 on a 480-wide list, reports a
        // removal instead of a drop.
        if (x < 0 || x > getWidth()) {
            if (removeListener != null) removeListener.onRemove(startPosition);
            return;
        }
        int endPosition = pointToPosition(x, y);
        if (endPosition == INVALID_POSITION) {
            // Above the first row or below the last one.
            endPosition = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        if (dropListener != null) dropListener.onDrop(startPosition, endPosition);
    }
}
