/*
 * Sends one message to a stored list of ids as a foreground service, working on its own thread.
 * onStartCommand stores status 1 in Prefs, posts the notification and starts the worker. The
 * worker sends to each id in turn, waits a random whole number of seconds between the min and max
 * interval before every send after the first, and updates the notification and the stored status
 * text after each. When the list ends or onDestroy interrupts the thread, it clears the running
 * flag, stores status 0 and stops the service.
 */
package com.tordera.fradsafbtool.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.tordera.fradsafbtool.R;
import com.tordera.fradsafbtool.h.ApiRequestTask;
import com.tordera.fradsafbtool.h.Prefs;

import java.util.Random;

/** Sends the "message" extra to each friend id in Prefs, a random min to max interval apart. */
public class MassMessagesService extends Service {

    // The screen's request code for a send
    private static final int SEND_MESSAGE = 22;

    /**
     * Set in onStartCommand. onDestroy interrupts it so that the loop ends during its sleep or its
     * wait for a request.
     */
    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("send", getString(R.string.feature_send_messages), NotificationManager.IMPORTANCE_LOW));
        Prefs.saveServiceStatus(1, this);
        showStatus(getString(R.string.status_service_default));
        worker = new Thread() {
            @Override
            public void run() {
                sendAll(intent.getStringExtra("message"), Prefs.getFriendIds(MassMessagesService.this).split(","));
            }
        };
        worker.start();
        // The system does not restart the service after killing it, so a send that was killed is
        // not resumed.
        return START_NOT_STICKY;
    }

    private void sendAll(String message, String[] ids) {
        c.f.a.b.a_2 config = new c.f.a.b.a_2();
        try {
            for (int num = 0; num < ids.length; num++) {
                // No wait before the first friend.
                if (num > 0) {
                    int min = Prefs.getMinInterval(this);
                    // Example: min 3 and max 9 give nextInt(7), which is 0 to 6, so the wait is 3
                    // to 9 seconds. Both intervals are read anew each round, so a change made
                    // during a send applies to the next wait. If max is below min, nextInt gets a
                    // bound of zero or less and throws, which ends the loop through the catch.
                    Thread.sleep(1000L * (min + new Random().nextInt(Prefs.getMaxInterval(this) - min + 1)));
                }
                // get() blocks until this friend's request has finished, so sends never overlap
                // and the count below covers finished requests only.
                ApiRequestTask.sendMessage(config, SEND_MESSAGE, this, message, ids[num], num).get();
                // For example, 2 / 5 after the second of five friends.
                showStatus((num + 1) + " / " + ids.length);
            }
        } catch (Exception e) {
            // Interrupted by onDestroy: the sending ends here.
        }
        Prefs.setServiceRunning(false, this);
        Prefs.saveServiceStatus(0, this);
        stopSelf();
    }

    private void showStatus(String status) {
        Prefs.setStatusText(status, this);
        // Every call reposts under the same id 1, so the notification's text is replaced rather
        // than stacked.
        startForeground(1, new NotificationCompat.Builder(this, "send").setSmallIcon(R.drawable.ic_check_box).setContentText(status).build());
    }

    @Override
    public void onDestroy() {
        worker.interrupt();
        super.onDestroy();
    }
}
