// Stand-in for the drag-select library's touch listener (not served by any registry): after p(row),
// reports the rows the finger moves over to the processor until the finger lifts.
package c.c.a;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class a_2 implements RecyclerView.OnItemTouchListener {

    private b_2 processor;
    private int start = RecyclerView.NO_POSITION;
    private int end;

    public a_2 t(b_2 processor) {
        this.processor = processor;
        return this;
    }

    /** Starts a drag at position, which is selected at once. */
    public void p(int position) {
        start = position;
        end = position;
        processor.changeRange(start, end, end);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        onTouchEvent(recyclerView, event);
        return start != RecyclerView.NO_POSITION;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (start == RecyclerView.NO_POSITION) return;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position != end) {
                processor.changeRange(start, end, position);
                end = position;
            }
        } else {
            start = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
