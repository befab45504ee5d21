/*
 * Drives the send-messages screen from the command line and prints what it ends up showing. Each
 * step of the steps property is written as name=value, and steps are separated by semicolons.
 * After each step acts on the screen, the test idles for a second and then plays out any screen or
 * service that the step started. At the end it prints the toolbar, the sending settings, the
 * friend rows with their marks and the title of any open dialog.
 */
package com.tordera.fradsafbtool.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.suke.widget.SwitchButton;
import com.tordera.fradsafbtool.Service.MassMessagesService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: the screen, the steps of -Dsteps, then what it shows. */
public class StartApp extends ScreenTestBase {

    @Test
    public void start() throws Exception {
        var activity = screen(friends(), friends());
        // An empty property gives one empty step, which changes nothing but still idles and checks
        // for started screens and services.
        for (String step : System.getProperty("steps", "").split(";")) {
            // A step without '=' has indexOf -1, so its value is the whole step; for example,
            // confirm gives the value confirm.
            String name = step.split("=")[0], value = step.substring(step.indexOf('=') + 1);
            // The menu step looks its value up as an id name, while confirm and cancel pass -1 and
            // -2, the values of DialogInterface's positive and negative buttons.
            if (name.equals("menu")) menu(activity, activity.getResources().getIdentifier(value, "id", activity.getPackageName()));
            else if (name.matches("confirm|cancel")) click(name.equals("confirm") ? -1 : -2);
            else if (name.equals("tap")) row(activity, Integer.parseInt(value)).performClick();
            else if (name.equals("long")) row(activity, Integer.parseInt(value)).performLongClick();
            else if (!name.isEmpty()) {
                // Any other name must be a field of SendMessagesActivity that can be read without
                // setAccessible, and an unknown name throws and fails the test.
                Object view = SendMessagesActivity.class.getDeclaredField(name).get(activity);
                if (view instanceof Spinner) ((Spinner) view).setSelection(Integer.parseInt(value));
                else if (view instanceof EditText) ((EditText) view).setText(value);
                else if (view instanceof SwitchButton) ((SwitchButton) view).setChecked(true);
                else ((View) view).performClick();
            }
            long until = System.currentTimeMillis() + 1000;
            idleUntil(() -> System.currentTimeMillis() > until);
            Intent started = shadowOf(activity).getNextStartedActivity(), service = shadowOf(app).getNextStartedService();
            // A started screen carrying the mode extra is served by building ListFriendsActivity
            // with its intent, pressing confirm, and handing -1 (RESULT_OK) back.
            if (started != null && started.hasExtra("mode")) {
                Robolectric.buildActivity(ListFriendsActivity.class, started).setup().get().confirmButton.performClick();
                shadowOf(activity).receiveResult(started, -1, null);
            }
            if (service != null) {
                MassMessagesService sending = Robolectric.buildService(MassMessagesService.class, service).create().startCommand(0, 1).get();
                // Idles until the service stops itself, so that its work ends before the next step
                // runs.
                idleUntil(() -> shadowOf(sending).isStoppedBySelf());
            }
        }
        System.out.println(activity.toolbar.getTitle() + " " + activity.toolbar.getSubtitle() + "\n" + activity.modeSpinner.getSelectedItem()
                + ", " + activity.minIntervalInput.getText() + "-" + activity.maxIntervalInput.getText() + " s, button " + activity.sendButton.getText());
        for (int i = 0; activity.friendsChooserLayout.isShown() && i < activity.friendsAdapter.getItemCount(); i++) {
            System.out.println((activity.friendsAdapter.getSelectedIds().contains(i) ? "[x] " : "[ ] ") + ((TextView) row(activity, i)).getText());
        }
        if (latestDialog() != null && latestDialog().isShowing()) System.out.println("Dialog: " + latestDialog().getTitleText());
    }
}
