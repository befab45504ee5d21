// Stand-in for the frame library's request model (not served by any registry): it holds the API
// tasks started under it, so that they can be cancelled together.
package c.f.a.b;

import android.os.AsyncTask;

import java.util.ArrayList;

public class a_2 {

    private final ArrayList<AsyncTask<?, ?, ?>> tasks = new ArrayList<>();

    public synchronized void add(AsyncTask<?, ?, ?> task) {
        tasks.add(task);
    }

    public synchronized void cancelAll() {
        for (AsyncTask<?, ?, ?> task : tasks) task.cancel(true);
        tasks.clear();
    }
}
