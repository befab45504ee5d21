/*
 * Shared setup for Robolectric tests of SendMessagesActivity on an 800dp-high screen. screen
 * starts the local API stub on a free port, points the api.url system property at it, stores a
 * sign-in token, fills both friend tables and launches the activity. The stub is stopped after
 * each test. The helpers advance the main looper in 50 ms steps, poll for a condition for up to
 * five seconds, and reach the latest dialog, the options menu and list rows.
 */
package com.tordera.fradsafbtool.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.tordera.fradsafbtool.g.FriendDao;
import com.tordera.fradsafbtool.h.Prefs;
import com.tordera.fradsafbtool.stub.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import c.f.a.d.a_2;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public abstract class ScreenTestBase {

    final Application app = RuntimeEnvironment.getApplication();
    ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    // Ids from 1001 on, which the API stand-in knows
    static ArrayList<a_2> friends(String... names) {
        ArrayList<a_2> friends = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            a_2 friend = new a_2();
            friend.put("id", String.valueOf(1001 + i));
            friend.put("name", names[i]);
            friends.add(friend);
        }
        return friends;
    }

    SendMessagesActivity screen(ArrayList<a_2> friends, ArrayList<a_2> chosen) throws Exception {
        // Port 0 lets the system pick a free port.
        server = new ApiServer(0);
        System.setProperty("api.url", server.url());
        // commit instead of apply, so the token is on disk before the activity reads it.
        app.getSharedPreferences("prefs", 0).edit().putString(Prefs.TOKEN, "token-1").commit();
        // An empty listener, since only the table write matters here.
        FriendDao.getInstance(app).syncFriends(friends, () -> { });
        FriendDao.getInstance(app).saveAll(chosen);
        return launch();
    }

    SendMessagesActivity launch() {
        var activity = Robolectric.buildActivity(SendMessagesActivity.class).setup().get();
        idle();
        return activity;
    }

    void idle() {
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Requests run on background threads, so this polls every 20 ms for up to 5 seconds, and a
        // final idle runs the callbacks posted by the last step. On timeout it returns without
        // failing and leaves the following assertion to report it.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    static SweetAlertDialog latestDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(int button) {
        latestDialog().getButton(button).performClick();
    }

    void menu(SendMessagesActivity activity, int id) {
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(id));
        idle();
    }

    View row(SendMessagesActivity activity, int position) {
        idle();
        // Idles first so the RecyclerView has laid out the row before it is looked up.
        return activity.friendsRecycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
