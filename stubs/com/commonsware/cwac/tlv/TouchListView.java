package com.commonsware.cwac.tlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Stand-in for the drag-and-drop list: a ListView whose rows are moved by dragging. A touch that
 * starts on one row and is released on another reports the drop to the listener set with
 * {@link #setDropListener}. While a listener is set, touch drags move rows instead of scrolling the list; a
 * drag held near the top or bottom edge keeps scrolling the list towards that end.
 */
public class TouchListView extends ListView {
    /**
     * Told about each drop.
     */
    public interface DropListener {
        /**
         * A row dragged from list position {@code from} was dropped on position {@code to}.
         */
        void drop(int from, int to);
    }

    private DropListener dropListener;
    // List position of the row the current touch started on.
    private int dragFrom = INVALID_POSITION;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener told about each drop.
     */
    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dropListener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragFrom = position;
        }
        // Once the finger leaves its row, the drag is taken from the row's buttons.
        return dragFrom != INVALID_POSITION && position != dragFrom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dropListener == null) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = position;
                break;
            case MotionEvent.ACTION_MOVE:
                if (position != INVALID_POSITION) {
                    // Held near the top or bottom edge, each move goes one row further towards that end.
                    int edge = getHeight() / 8;
                    smoothScrollToPosition(position + (ev.getY() > getHeight() - edge ? 1 : ev.getY() < edge ? -1 : 0));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragFrom != INVALID_POSITION && position != INVALID_POSITION && position != dragFrom) {
                    dropListener.drop(dragFrom, position);
                }
                dragFrom = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                break;
        }
        return true;
    }
}
