/*
 * Checks SendMessagesActivity end to end against the local API stub. The tests cover how it
 * restores the saved mode, intervals and chosen friends, how the interval fields correct each
 * other, and how reloading reads friends page by page. They also cover the chooser with search,
 * range selection and delete, and sending either in the screen or through MassMessagesService.
 * Most tests build the screen with screen or chooser, act through views and menu items, and then
 * idle until a background request has shown its result. Friend ids start at 1001, and the stub
 * records each message it receives as "id: text".
 */
package com.tordera.fradsafbtool.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.*;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordera.fradsafbtool.Action.Dialogs;
import com.tordera.fradsafbtool.R;
import com.tordera.fradsafbtool.Service.MassMessagesService;
import com.tordera.fradsafbtool.h.Prefs;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import c.f.a.d.a_2;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class SendMessagesActivityTest extends ScreenTestBase {

    SendMessagesActivity chooser(String... names) throws Exception {
        // Mode 1 is the one whose spinner item reads Choose friends, as the first test checks.
        Prefs.saveSendMode(1, app);
        // The friends table always holds the same three names; only the chosen list varies.
        return screen(friends("Anna Berg", "Bruno Costa", "Chloe Dubois"), friends(names));
    }

    CharSequence text(SendMessagesActivity activity, int row) {
        // Each row is the CheckedTextView itself, so its text is the friend's name.
        return ((TextView) row(activity, row)).getText();
    }

    @Test
    public void opensWithTheSavedModeIntervalsAndChosenFriends() throws Exception {
        // Stored before launch so the screen reads them when it is created.
        Prefs.setMinInterval(3, app);
        Prefs.setMaxInterval(9, app);
        var activity = chooser("Anna Berg", "Bruno Costa");
        assertEquals("Send messages", activity.toolbar.getTitle());
        assertEquals("Choose friends", activity.modeSpinner.getSelectedItem());
        assertEquals("3", activity.minIntervalInput.getText().toString());
        assertEquals("9", activity.maxIntervalInput.getText().toString());
        // Row 1 shows the second chosen friend, so the chosen friends are listed in saved order.
        assertEquals("Bruno Costa", text(activity, 1));
    }

    @Test
    public void aUserWhoIsNotSignedInGetsOnlyTheListeners() {
        // No token is stored here, so the screen builds no adapter, yet its interval input still
        // writes to Prefs.
        var activity = launch();
        assertNull(activity.friendsAdapter);
        activity.minIntervalInput.setText("4");
        assertEquals(4, Prefs.getMinInterval(app));
    }

    @Test
    public void theChooserAndMenuItemsShowOnlyInChooseModeAndTheModeIsRestored() throws Exception {
        var activity = screen(friends(), friends());
        // Item 3 is hidden in mode 0, and once mode 1 is picked both item 1 and item 3 show.
        assertFalse(activity.optionsMenu.getItem(3).isVisible());
        activity.modeSpinner.setSelection(1);
        idle();
        assertTrue(activity.optionsMenu.getItem(1).isVisible() && activity.optionsMenu.getItem(3).isVisible());
        assertEquals(View.VISIBLE, activity.friendsChooserLayout.getVisibility());
        // A new launch shows the chooser at once, so picking the mode also stored it.
        assertEquals(View.VISIBLE, launch().friendsChooserLayout.getVisibility());
    }

    @Test
    public void theWatchersKeepMinBelowMaxAndLeavingMinHidesTheKeyboard() throws Exception {
        var activity = screen(friends(), friends());
        activity.maxIntervalInput.setText("5");
        // A min of 10 above the max of 5 raises the max to 11.
        activity.minIntervalInput.setText("10");
        assertEquals("11", activity.maxIntervalInput.getText().toString());
        // A max of 3 under the min lowers the min to 2.
        activity.maxIntervalInput.setText("3");
        assertEquals(2, Prefs.getMinInterval(app));
        // An emptied max reads as 0, and the min follows it down to 0.
        activity.maxIntervalInput.setText("");
        assertEquals("0", activity.minIntervalInput.getText().toString());
        assertEquals(0, Prefs.getMaxInterval(app));
        InputMethodManager keyboard = app.getSystemService(InputMethodManager.class);
        // Moving focus from min to max must close the soft keyboard.
        activity.minIntervalInput.requestFocus();
        keyboard.showSoftInput(activity.minIntervalInput, 0);
        activity.maxIntervalInput.requestFocus();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
    @Test
    public void reloadReadsEveryPageIntoAllFriendsAndTheFriendsTable() throws Exception {
        var activity = screen(friends(), friends());
        // The scan item asks first, and confirming starts the paged load.
        menu(activity, R.id.action_scan);
        click(SweetAlertDialog.BUTTON_CONFIRM);
        // The stub serves seven friends in all; the wait ends once every one is in memory.
        idleUntil(() -> activity.allFriends.size() == 7);
        assertEquals("Greta Hansen", activity.allFriends.get(6).c("name"));
        // The reload also refills the stored friends table.
        assertEquals(7, activity.friendDao.loadFriends("friends").size());
    }

    @Test
    public void dismissingTheReloadCancelsItAndAFailedReloadShowsTheError() throws Exception {
        var activity = screen(friends(), friends());
        menu(activity, R.id.action_scan);
        click(SweetAlertDialog.BUTTON_CONFIRM);
        // Dismissing the progress dialog by hand must cancel the running load task.
        activity.progressDialog.getDialog().dismiss();
        idle();
        assertTrue(activity.loadFriendsTask.isCancelled());
        // With the stub stopped, the next reload must end in the error dialog with this title.
        server.stop();
        menu(activity, R.id.action_scan);
        click(SweetAlertDialog.BUTTON_CONFIRM);
        idleUntil(() -> latestDialog().getAlertType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals("No answer from the server", latestDialog().getTitleText());
    }

    @Test
    public void aPageWithoutPagingEndsTheReloadAndKeepsTheList() throws Exception {
        var activity = screen(friends("Anna Berg"), friends());
        // No reload is running here, so a loading dialog is opened by hand before the page is fed
        // in directly.
        activity.progressDialog = Dialogs.showLoadingDialog(activity, "");
        // This page has data but no paging part; the list must keep its single friend, so such a
        // page ends the load without taking its rows.
        activity.onObjectResult(2, c.f.a.f.a_2.c("{\"data\":[{\"id\":\"9\"}]}"), null);
        assertEquals(1, activity.allFriends.size());
    }

    @Test
    public void addOpensTheListAllSelectedAndItsConfirmFillsTheChooser() throws Exception {
        var activity = chooser();
        // With no chosen friends, add opens ListFriendsActivity, and the test builds that screen
        // from the recorded intent.
        menu(activity, R.id.action_add);
        var intent = shadowOf(activity).getNextStartedActivity();
        var list = Robolectric.buildActivity(ListFriendsActivity.class, intent).setup().get();
        // The list is the root's second child, after the confirm button.
        RecyclerView rows = (RecyclerView) ((ViewGroup) list.confirmButton.getParent()).getChildAt(1);
        // The list opens with every row checked, so tapping row 0 unchecks Anna and leaves Bruno
        // and Chloe.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.confirmButton.performClick();
        // The result is handed back by hand, and the chooser then shows the two saved friends.
        shadowOf(activity).receiveResult(intent, shadowOf(list).getResultCode(), null);
        assertEquals(2, activity.friendsAdapter.getItemCount());
        assertEquals("Bruno Costa", text(activity, 0));
    }

    @Test
    public void searchFiltersByNameAndWhitespaceShowsAll() throws Exception {
        var activity = chooser("Anna Berg", "Bruno Costa", "Chloe Dubois");
        // The uppercase BRU finds Bruno Costa, so the match ignores case; filtering runs off the
        // main thread, which is why the test waits.
        activity.searchInput.setText("BRU");
        idleUntil(() -> activity.friendsAdapter.getItemCount() == 1);
        assertEquals("Bruno Costa", text(activity, 0));
        // Every name contains a space, so a single space shows all three again.
        activity.searchInput.setText(" ");
        idleUntil(() -> activity.friendsAdapter.getItemCount() == 3);
        assertEquals(3, activity.friendsAdapter.getItemCount());
    }

    @Test
    public void longPressDragsARangeATapTogglesAndSelectAllFollowsItsIcon() throws Exception {
        var activity = chooser("A", "B", "C", "D");
        // A long press on row 0 starts a drag; moving over row 2 and then back to row 1 leaves
        // rows 0 and 1 selected.
        row(activity, 0).performLongClick();
        for (int to : new int[]{2, 1}) {
            activity.friendsRecycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, row(activity, to).getTop() + 5, 0));
        }
        // A tap then adds row 3, giving 0, 1 and 3.
        row(activity, 3).performClick();
        assertEquals("[0, 1, 3]", activity.friendsAdapter.getSelectedIds().toString());
        // With some rows unselected, select all selects all four and shows the checked icon; a
        // second press clears the selection.
        menu(activity, R.id.action_select_all);
        assertEquals("Selected: 4", activity.toolbar.getSubtitle());
        assertEquals(R.drawable.ic_check_box, shadowOf(activity.optionsMenu.getItem(1).getIcon()).getCreatedFromResId());
        menu(activity, R.id.action_select_all);
        assertEquals("Selected: 0", activity.toolbar.getSubtitle());
    }

    @Test
    public void deleteRemovesTheSelectedChosenFriendsAndWithNoneSelectedDoesNothing() throws Exception {
        var activity = chooser("Anna Berg", "Bruno Costa", "Chloe Dubois");
        // With nothing selected, delete reports the item as not handled.
        assertFalse(activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_delete)));
        // The long press selects row 0 and the tap adds row 2.
        row(activity, 0).performLongClick();
        row(activity, 2).performClick();
        menu(activity, R.id.action_delete);
        idleUntil(() -> activity.friendsAdapter.getItemCount() == 1);
        // The deleted friends are gone from the chosen table too, which leaves Bruno Costa.
        assertEquals("Bruno Costa", activity.friendDao.getChosenFriends().get(0).c("name"));
        assertEquals("Bruno Costa", text(activity, 0));
    }

    /**
     * Puts these friends in the table with none chosen, sets the service switch, types the
     * message, presses send and confirms.
     */
    SendMessagesActivity send(ArrayList<a_2> friends, boolean service, String message) throws Exception {
        var activity = screen(friends, friends());
        activity.serviceSwitch.setChecked(service);
        // Waits until the switch shows the wanted state before typing and sending.
        idleUntil(() -> activity.serviceSwitch.isChecked() == service);
        activity.messageInput.setText(message);
        activity.sendButton.performClick();
        click(SweetAlertDialog.BUTTON_CONFIRM);
        return activity;
    }

    @Test
    public void sendsToEachFriendInTurnAndShowsTheTotal() throws Exception {
        // Sent from the screen: the stub gets the three messages in order, and the last dialog
        // gives the count.
        send(friends("A", "B", "C"), false, "Hello");
        idleUntil(() -> latestDialog().getTitleText().startsWith("Sent"));
        assertEquals(Arrays.asList("1001: Hello", "1002: Hello", "1003: Hello"), server.received);
        assertEquals("Sent a message to 3 friend(s)", latestDialog().getTitleText());
    }

    @Test
    public void theAnswer1998StopsWithTheErrorDialog() throws Exception {
        var friends = friends("A", "B", "C");
        // With id 9 for the second friend the send stops at that friend, so only 1001 is recorded
        // and the not-sent dialog shows.
        friends.get(1).put("id", "9");
        var activity = send(friends, false, "Hi");
        idleUntil(() -> !activity.keepSending);
        assertEquals("The message was not sent", latestDialog().getTitleText());
        assertEquals(1, server.received.size());
        // A second send starts over from the first friend, so 1001 appears twice.
        activity.sendButton.performClick();
        click(SweetAlertDialog.BUTTON_CONFIRM);
        idleUntil(() -> !activity.keepSending);
        assertEquals(Arrays.asList("1001: Hi", "1001: Hi"), server.received);
    }

    @Test
    public void cancellingTheProgressStopsBeforeTheNextFriend() throws Exception {
        var activity = send(friends("A", "B", "C"), false, "Hi");
        // Cancel on the progress dialog stops the send before the next friend, so only one message
        // reaches the stub.
        click(SweetAlertDialog.BUTTON_CANCEL);
        idleUntil(() -> activity.keepSending);
        assertEquals(1, server.received.size());
    }

    @Test
    public void anEmptyMessageOrAnEmptyListShowsItsError() throws Exception {
        // A message of one space counts as empty, and the message is checked before the list.
        var activity = send(friends(), true, " ");
        assertEquals("Enter a message", latestDialog().getTitleText());
        // Now the message passes, so the empty list gives its own error.
        activity.messageInput.setText("Hi");
        activity.sendButton.performClick();
        assertEquals("The sending list is empty", latestDialog().getTitleText());
    }

    @Test
    public void theServiceSendsToEachStoredIdAndStopsItself() throws Exception {
        // With the switch on, send starts MassMessagesService and the button turns into Cancel;
        // the stub records Hello without the spaces.
        var activity = send(friends("A", "B"), true, " Hello ");
        assertEquals("Cancel", activity.sendButton.getText().toString());
        idleUntil(() -> !shadowOf(app).getAllStartedServices().isEmpty());
        var intent = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself, so the test builds one from the
        // recorded intent.
        var service = Robolectric.buildService(MassMessagesService.class, intent).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(Arrays.asList("1001: Hello", "1002: Hello"), server.received);
        // After stopping itself, the service has cleared the running flag.
        assertFalse(Prefs.isSendingActive(app));
    }

    @Test
    public void whileTheServiceRunsTheButtonCancelsItBeforeTheNextFriend() throws Exception {
        // Makes the ActivityManager list the service as running, so the screen's running check
        // sees it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MassMessagesService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        var activity = screen(friends(), friends());
        // Both intervals are 1, so the second send would come one second after the first.
        Prefs.setMinInterval(1, app);
        Prefs.setMaxInterval(1, app);
        Prefs.saveFriendIds("1001,1002", app);
        // Started without the screen; the ids come from Prefs.
        var service = Robolectric.buildService(MassMessagesService.class, new Intent().putExtra("message", "Hi")).create().startCommand(0, 1);
        idleUntil(() -> server.received.size() == 1);
        // While the service runs, the send button stops it.
        activity.sendButton.performClick();
        assertEquals(MassMessagesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy interrupts the worker during its one-second wait, so 1.5 s later the second
        // message has still not arrived.
        service.destroy();
        Thread.sleep(1500);
        assertEquals(1, server.received.size());
    }
}
