// Stand-in for the drag-select library's processor (not served by any registry), Simple mode only:
// the rows from the drag's start to the finger are selected, rows that leave that range unselected.
package c.c.a;

import java.util.HashSet;

public class b_2 {

    public enum d_2 {
        Simple
    }

    public interface b_3 {
        void a(int fromPosition, int toPosition, boolean isSelected, boolean isTriggeredByTouch);

        boolean b(int position);

        HashSet<Integer> i();
    }

    private final b_3 handler;

    public b_2(b_3 handler) {
        this.handler = handler;
    }

    public b_2 e(d_2 mode) {
        return this;
    }

    /** The drag from start moved its end from oldEnd to newEnd. */
    void changeRange(int start, int oldEnd, int newEnd) {
        int oldMin = Math.min(start, oldEnd), oldMax = Math.max(start, oldEnd);
        int newMin = Math.min(start, newEnd), newMax = Math.max(start, newEnd);
        if (oldMin < newMin) handler.a(oldMin, newMin - 1, false, true);
        if (oldMax > newMax) handler.a(newMax + 1, oldMax, false, true);
        handler.a(newMin, newMax, true, true);
    }
}
