/*
 * Drives a screen that sends one typed message to a list of friends, either one request at a time
 * from this activity or by handing the list to MassMessagesService. onCreate binds views, then
 * initialize wires listeners, restores saved settings and fills the friends list from FriendDao.
 * The send button snapshots either allFriends or storedFriends into selectedFriends. In-activity
 * sending is a chain: each request result increments sentCount and calls sendNext, which sends to
 * the next friend or shows the final summary. A separate paged request chain, started from the
 * scan menu item, rebuilds allFriends and syncs it into the DAO.
 */
package com.tordera.fradsafbtool.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.f.a.d.a_2;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.appbar.AppBarLayout;
import com.tordera.fradsafbtool.Action.AdListener;
import com.tordera.fradsafbtool.Action.ConfirmListener;
import com.tordera.fradsafbtool.Action.DismissListener;
import com.tordera.fradsafbtool.Action.Dialogs;
import com.tordera.fradsafbtool.Action.FriendsLoadedListener;
import com.tordera.fradsafbtool.R;
import com.tordera.fradsafbtool.SecureUtil;
import com.tordera.fradsafbtool.Service.MassMessagesService;
import com.tordera.fradsafbtool.a.FriendsAdapter;
import com.tordera.fradsafbtool.ads.AdManager;
import com.tordera.fradsafbtool.e.Analytics;
import com.tordera.fradsafbtool.g.CommonUtil;
import com.tordera.fradsafbtool.g.FriendDao;
import com.tordera.fradsafbtool.h.ApiRequestTask;
import com.tordera.fradsafbtool.h.Prefs;
import com.tordera.fradsafbtool.i.LoadingDialogHolder;
import com.tordera.fradsafbtool.i.JsonKeys;
import com.suke.widget.SwitchButton;
import com.telpoo.frame.widget.ClearableEditText;

import cn.pedant.SweetAlert.SweetAlertDialog;
import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;

/**
 * Results of async work come back through onRequestResult and onObjectResult and are told apart by
 * the request codes below. Most state lives in fields shared by the UI callbacks, the worker
 * threads and the send chain.
 */
public class SendMessagesActivity extends BaseActivity {

    // Request codes of the API tasks
    private static final int GET_ALL_FRIENDS = 2;
    /**
     * GET_ALL_FRIENDS tags each page request of the friends reload, and SEND_MESSAGE tags each
     * single message; both are matched in the result callbacks.
     */
    private static final int SEND_MESSAGE = 22;
    // Request code of the friends list screen
    private static final int MANAGE_FRIENDS = 12;
    // Positions of the send mode spinner
    private static final int ALL_FRIENDS_MODE = 0;
    /**
     * These values equal the spinner positions, because setupModeSpinner adds the two labels in
     * this order; onItemSelected stores the raw position into selectedMode.
     */
    private static final int CHOOSE_FRIENDS_MODE = 1;

    SmartMaterialSpinner modeSpinner;
    Toolbar toolbar;
    /**
     * Full friend list from the friends table, replaced after a complete reload; it is the send
     * list in ALL_FRIENDS_MODE.
     */
    ArrayList<a_2> allFriends = new ArrayList<>();
    /**
     * Snapshot of recipients taken on each send click; sentCount indexes into it.
     */
    ArrayList<a_2> selectedFriends = new ArrayList<>();
    /**
     * Accumulates every page of a reload and is cleared only when a reload is confirmed, so pages
     * append in arrival order.
     */
    ArrayList<a_2> loadedFriends = new ArrayList<>();
    /**
     * Friends chosen for CHOOSE_FRIENDS_MODE, read back from FriendDao after every add or delete,
     * and shown by friendsAdapter.
     */
    ArrayList<a_2> storedFriends = new ArrayList<>();
    private ArrayList<String> modeItems;
    int selectedMode = ALL_FRIENDS_MODE;
    ClearableEditText minIntervalInput;
    ClearableEditText maxIntervalInput;
    ClearableEditText messageInput;
    /**
     * Number of sends already answered; it is both the next index into selectedFriends and the
     * numerator of the progress percentage.
     */
    int sentCount = 0;
    Menu optionsMenu;
    SwitchButton serviceSwitch;
    LoadingDialogHolder progressDialog;
    View rootView;
    /**
     * Cancel flag for the in-activity chain: the progress dialog's cancel clears it, and the next
     * sendMessage call sees it and stops.
     */
    boolean keepSending = true;
    LinearLayout friendsChooserLayout;
    ClearableEditText searchInput;
    RecyclerView friendsRecycler;
    FriendsAdapter friendsAdapter;
    c.c.a.b_2 selectionManager;
    c.c.a.a_2 dragSelectListener;
    FButton sendButton;
    /**
     * Passed to the progress bar update; set false once sentCount reaches the end of
     * selectedFriends.
     */
    boolean sendRunning = true;
    FriendDao friendDao;
    /**
     * Hold values from the most recent friends page and are only read inside onObjectResult.
     */
    a_2 friendsResponse = new a_2();
    /**
     * Latest page request, kept so that dismissing the reload dialog can cancel it.
     */
    ApiRequestTask loadFriendsTask;
    a_2 nextResponse = new a_2();
    c.c.a.b_2.d_2 selectionMode = c.c.a.b_2.d_2.Simple;
    AppBarLayout appBar;
    /**
     * Toggle state of the select-all menu item; onActivityResult resets it to false together with
     * its icon.
     */
    boolean selectAllEnabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before bindViews, and bindViews before initialize, since
        // initialize uses every bound view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_messages);
        toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(getString(R.string.feature_send_messages));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bindViews();
        initialize();
    }

    /**
     * Undoes enableSelection: clears selected rows, leaves selection mode and detaches the drag
     * listener so plain touches no longer select. Called on every mode change.
     */
    private void clearSelection() {
        friendsAdapter.clearSelected();
        friendsAdapter.setSelectionMode(false);
        friendsRecycler.removeOnItemTouchListener(dragSelectListener);
        toolbar.setSubtitle("");
    }

    private void updateSelectionTitle() {
        // Re-applies selectionMode to selectionManager each time, then shows the adapter's
        // selected count as the toolbar subtitle, e.g. "Selected: 3".
        selectionManager.e(selectionMode);
        toolbar.setSubtitle(getString(R.string.selected) + ": " + friendsAdapter.getSelectedCount());
    }

    /**
     * Entered by a long press. That press also passes its position to dragSelectListener.
     */
    private void enableSelection() {
        friendsAdapter.setSelectionMode(true);
        friendsRecycler.addOnItemTouchListener(dragSelectListener);
    }

    private void setupModeSpinner() {
        modeItems = new ArrayList<>();
        modeItems.add(getString(R.string.all_friends));
        modeItems.add(getString(R.string.choose_friends));
        modeSpinner.setItem(modeItems);
        // The saved position is applied through the spinner, so its selection listener can then
        // update the chooser visibility, selectedMode and the menu.
        modeSpinner.setSelection(Prefs.getSavedMode(this));
    }

    public void bindViews() {
        rootView = findViewById(R.id.app_bar_send_messages);
        serviceSwitch = rootView.findViewById(R.id.swtService);
        messageInput = rootView.findViewById(R.id.edtMessage);
        modeSpinner = rootView.findViewById(R.id.spnModeSendMess);
        sendButton = findViewById(R.id.btnSend);
        minIntervalInput = rootView.findViewById(R.id.edtTimeDuration);
        maxIntervalInput = rootView.findViewById(R.id.edtTimeDuration2);
        LinearLayout adsView = rootView.findViewById(R.id.adsView);
        friendsChooserLayout = rootView.findViewById(R.id.mainFriendsChoose);
        searchInput = rootView.findViewById(R.id.edtSearch);
        friendsRecycler = rootView.findViewById(R.id.recycFriendsChoose);
        appBar = rootView.findViewById(R.id.appbar);
        friendDao = FriendDao.getInstance(this);

    }

    /**
     * Returns without sending when a cancel was requested, and resets sentCount and keepSending so
     * the next run starts clean. Because no request goes out, no result arrives and the chain ends
     * here.
     */
    public void sendMessage(final String message, final String id, int num) {
        if (!keepSending) {
            sentCount = 0;
            keepSending = true;
            return;
        }
        // The index is passed along with the id; its result comes back through onRequestResult or
        // onObjectResult under SEND_MESSAGE.
        ApiRequestTask.sendMessage(config, SEND_MESSAGE, this, message, id, num);
    }

    /**
     * Starts the in-activity chain at index 0. Only this first call is made here; each later send
     * is triggered by the previous result. Needs a non-empty selectedFriends, which the send click
     * checks before it gets here.
     */
    public void startSending() {
        Analytics.getInstance(this).logEvent("mass_messages");
        keepSending = true;
        sendRunning = true;
        sentCount = 0;
        sendMessage(messageInput.getText().toString(), selectedFriends.get(0).c(JsonKeys.FRIEND_ID), 0);
        // Cancel only sets keepSending to false, so a request already in flight still completes
        // and its result is counted before the chain stops.
        progressDialog = Dialogs.showProgressDialog(this, getString(R.string.sending), new ConfirmListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                keepSending = false;
            }
        });
    }

    /**
     * Locks the service switch and turns the send button into a Cancel button while the service
     * runs, then starts the service from a worker thread.
     */
    public void onSendStarted(Intent serviceIntent) {
        serviceSwitch.setClickable(false);
        sendButton.setText("Cancel");
        sendButton.setButtonColor(Color.RED);
        Prefs.setServiceRunning(true, this);
        Prefs.setStatusText(getString(R.string.status_service_default), this);
        startSendService(serviceIntent);
    }

    /**
     * Must run after friendsAdapter exists, because every callback below reads it; initialize
     * calls it last for this reason.
     */
    public void setupSelection() {

        friendsAdapter.setOnItemClickListener(new FriendsAdapter.OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // A long press turns on selection mode and passes the starting position to the
                // drag listener, so one gesture can select a range.
                enableSelection();
                dragSelectListener.p(position);
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                updateSelectionTitle();
            }
        });

        selectionManager = new c.c.a.b_2(new c.c.a.b_2.b_3() {
            @Override
            public void a(int fromPosition, int toPosition, boolean isSelected, boolean isTriggeredByTouch) {
                // Range updates are applied to the adapter, then the subtitle count is refreshed.
                friendsAdapter.selectRange(fromPosition, toPosition, isSelected);
                updateSelectionTitle();
            }

            @Override
            public boolean b(int position) {
                // Selection state is answered from the adapter's selected id set, so the adapter
                // stays the single record of what is selected.
                return friendsAdapter.getSelectedIds().contains(position);
            }

            @Override
            public HashSet<Integer> i() {
                return friendsAdapter.getSelectedIds();
            }
        });
        selectionManager.e(selectionMode);

        // The drag listener is built here but only attached to the RecyclerView by
        // enableSelection.
        dragSelectListener = new c.c.a.a_2();
        dragSelectListener.t(selectionManager);
    }

    /**
     * Runs after sentCount has been incremented for the previous result. For example, with 8
     * recipients and sentCount 3 it sends to index 3 and shows 100 * 3 / 8 = 37 percent with the
     * title "3 / 8".
     */
    public void sendNext() {
        if (sentCount < selectedFriends.size()) {
            sendMessage(messageInput.getText().toString(), selectedFriends.get(sentCount).c(JsonKeys.FRIEND_ID), sentCount);
        } else {
            sendRunning = false;
        }
        // Integer division; selectedFriends is never empty here because the send click rejects an
        // empty list.
        final int percent = 100 * sentCount / selectedFriends.size();
        progressDialog.getProgress().update(percent, sendRunning);
        progressDialog.getDialog().setTitle(sentCount + " / " + selectedFriends.size());
        // Reached only after the last result, when sentCount equals the list size: the progress
        // dialog is closed, a summary dialog replaces it, and confirming that dialog restarts the
        // app.
        if (sentCount == selectedFriends.size()) {
            progressDialog.getDialog().changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            progressDialog.getDialog().dismissWithAnimation();
            progressDialog = Dialogs.showInfoDialog(this, getString(R.string.sent_a_message_to) + " " + sentCount + " " + getString(R.string.friend), new ConfirmListener() {
                @Override
                public void onConfirm() {
                    CommonUtil.restartApp(SendMessagesActivity.this);
                }

                @Override
                public void onCancel() {

                }

            });
            // Reset so a stale count cannot carry into the next run.
            sentCount = 0;
        }
    }

    /**
     * Items 1 to 3 are only useful for the chosen-friends list, so they are shown only outside
     * ALL_FRIENDS_MODE.
     */
    public void updateMenuVisibility() {
        boolean visible = selectedMode != ALL_FRIENDS_MODE;
        optionsMenu.getItem(1).setVisible(visible);
        optionsMenu.getItem(2).setVisible(visible);
        optionsMenu.getItem(3).setVisible(visible);
    }

    /**
     * DAO work runs on a worker thread: the selected friends are deleted, then the full
     * list is read back. Adapter updates and closing the loading dialog are posted to the main
     * looper.
     */
    public void refreshFriendsFromDb() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Deletion must finish before the read-back so storedFriends no longer holds the
                // removed friends.
                friendDao.deleteFriends(friendsAdapter.getSelectedFriends());
                storedFriends = friendDao.getChosenFriends();
                // The adapter, the subtitle and the dialog belong to the UI, so these updates go
                // through the main looper.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        friendsAdapter.setFriends(storedFriends);
                        friendsAdapter.refresh();
                        updateSelectionTitle();
                        // Closes the loading dialog that action_delete opened just before calling
                        // this method.
                        progressDialog.getDialog().dismissWithAnimation();
                    }

                });
            }
        }.start();
    }

    public void startSendService(final Intent serviceIntent) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The ids are written before startService is called, so they are already stored
                // when the service starts.
                Prefs.saveFriendIds(CommonUtil.joinIds(selectedFriends), SendMessagesActivity.this);
                Prefs.setStatusText(getString(R.string.status_service_default), SendMessagesActivity.this);
                // The message is trimmed here; the send click already rejected a blank message.
                serviceIntent.putExtra("message", messageInput.getText().toString().trim());
                startService(serviceIntent);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SendMessagesActivity.this, getString(R.string.start_service_vn), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();

    }

    @Override
    public void onRequestResult(int requestCode, String result) {
        super.onRequestResult(requestCode, result);
        // A false result from handleResponse ends handling of this callback before any
        // request-code logic runs.
        if (!CommonUtil.handleResponse(result, this, progressDialog)) return;
        switch (requestCode) {
            case SEND_MESSAGE:
                // "1998" is the server's error code for a failed send
                if (result.equals("1998")) {
                    // Clearing keepSending and returning without sendNext stops the chain;
                    // startSending sets the flag back for the next run.
                    keepSending = false;
                    progressDialog.getDialog().dismissWithAnimation();
                    progressDialog = Dialogs.showErrorDialog(this, getString(R.string.error_sending_message), new DismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    return;
                }
                // Each answered send counts once, then the chain moves on.
                sentCount++;
                sendNext();
                break;
        }
    }

    @Override
    public void onObjectResult(int requestCode, Object result, String tag) {
        super.onObjectResult(requestCode, result, tag);
        switch (requestCode) {
            case GET_ALL_FRIENDS:
                friendsResponse = (a_2) result;
                try {
                    // Each page's friends are appended to loadedFriends; the reload confirm
                    // cleared it before the first page.
                    loadedFriends.addAll(c.f.a.f.a_2.a(friendsResponse.c(JsonKeys.FRIENDS_DATA)));
                    nextResponse = c.f.a.f.a_2.c(friendsResponse.c(JsonKeys.PAGING));
                    if (nextResponse == null) {
                        // No paging value: the dialog closes and allFriends is left as it was.
                        progressDialog.getDialog().dismissWithAnimation();
                        return;
                    }
                    // Keep loading while the response points to a next page
                    if (nextResponse.b(JsonKeys.NEXT_URL)) {
                        // Requests the next page; its result re-enters this case, so pages load
                        // one after another.
                        loadFriendsFromUrl(nextResponse.c(JsonKeys.NEXT_URL));
                    } else {
                        // On the last page the accumulated list replaces allFriends and is handed
                        // to FriendDao, which calls back once the sync is done.
                        allFriends.clear();
                        allFriends.addAll(loadedFriends);
                        Log.d("JaneDoe", "Load Friend OK");
                        progressDialog.getDialog().dismissWithAnimation();
                        friendDao.syncFriends(allFriends, new FriendsLoadedListener() {
                            @Override
                            public void onFriendsLoaded() {
                                friendDao.notifyFriendsChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported through the same response handler with a null
                    // result.
                    CommonUtil.handleResponse(null, this, progressDialog);
                }
                break;
            case SEND_MESSAGE:
                // Either result callback advances the chain the same way.
                sentCount++;
                sendNext();
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MANAGE_FRIENDS:
                    // The friends list screen may have changed the chosen friends, so select-all
                    // is reset, its icon set back to the unchecked box, and the list reloaded from
                    // the DAO.
                    selectAllEnabled=false;
                    optionsMenu.getItem(1).setIcon(R.drawable.ic_blank_check_box);
                    storedFriends = friendDao.getChosenFriends();
                    friendsAdapter.setFriends(storedFriends);
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for updateMenuVisibility and onActivityResult, which change items by index.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_send_messages, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent intent = new Intent(SendMessagesActivity.this, ListFriendsActivity.class);
                // Opens the friends list in mode 4 with select-all forced; the result is handled
                // under MANAGE_FRIENDS.
                intent.putExtra("isForceSelectAllMode", true);
                intent.putExtra("mode", 4);
                startActivityForResult(intent, MANAGE_FRIENDS);
                break;
            case R.id.action_delete:
                // Nothing selected: returns false and skips the loading dialog and the delete.
                if (friendsAdapter.getSelectedFriends().size() == 0) return false;
                progressDialog = Dialogs.showLoadingDialog(this, getString(R.string.loading));
                refreshFriendsFromDb();
                break;
            case R.id.action_scan:
                Dialogs.showConfirmDialog(this, true, getString(R.string.want_reload_friend_list), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        loadedFriends.clear();
                        // The first page URL comes from SecureUtil; later pages follow the
                        // next-page link in onObjectResult.
                        loadFriendsFromUrl(SecureUtil.decrypt(SecureUtil.urlGetFriend()));
                        progressDialog = Dialogs.showCancelableDialog(SendMessagesActivity.this, getString(R.string.reloading_friends_list), new DismissListener() {
                            @Override
                            public void onDismiss() {
                                // Dismissing the dialog cancels only the newest page request,
                                // since loadFriendsFromUrl replaces loadFriendsTask for each page.
                                if (loadFriendsTask != null)
                                    loadFriendsTask.cancel(true);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case R.id.action_select_all:
                // Toggles between selecting every row and none, and swaps the icon to match the
                // new state.
                if (selectAllEnabled) {
                    selectAllEnabled = false;
                    friendsAdapter.clearSelected();
                    item.setIcon(R.drawable.ic_blank_check_box);
                } else {
                    selectAllEnabled = true;
                    friendsAdapter.selectAll();
                    item.setIcon(R.drawable.ic_check_box);
                }
                updateSelectionTitle();
                // Returns true here, so the superclass does not see this item.
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setupListeners() {
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Collapses the app bar when the search field is tapped; returning false lets
                    // the field still handle the touch.
                    appBar.setExpanded(false);
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The recycled views are cleared before every filter pass; a whitespace-only query
                // filters with "", so all rows show.
                friendsRecycler.getRecycledViewPool().clear();
                if (s.toString().trim().isEmpty()) {
                    friendsAdapter.getFilter().filter("");
                } else
                    friendsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        minIntervalInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    c.f.a.f.b_2.a(SendMessagesActivity.this, minIntervalInput);
                }
            }
        });
        minIntervalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is replaced by "0", which re-enters this watcher with "0" and
                // stores 0 as the minimum.
                if (s.toString().isEmpty()) {
                    minIntervalInput.setText("0");
                    Prefs.setMinInterval(0, SendMessagesActivity.this);
                } else {
                    Prefs.setMinInterval(Integer.parseInt(s.toString()), SendMessagesActivity.this);
                    if (maxIntervalInput.getText().toString().isEmpty()) return;
                    // Keeps the maximum above the minimum: with minimum 10 and maximum 8, the
                    // maximum becomes 11, and the maximum watcher then finds 10 <= 11 and changes
                    // nothing.
                    if (Integer.parseInt(maxIntervalInput.getText().toString().trim()) < Integer.parseInt(s.toString())) {
                        maxIntervalInput.setText(String.valueOf(Integer.parseInt(s.toString()) + 1));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        maxIntervalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the maximum zeroes both fields; the minimum is set last, so it ends at
                // 0 whatever the nested update of the maximum changed.
                if (s.toString().isEmpty()) {
                    maxIntervalInput.setText("0");
                    minIntervalInput.setText("0");
                    Prefs.setMaxInterval(0, SendMessagesActivity.this);
                } else {
                    Prefs.setMaxInterval(Integer.parseInt(s.toString()), SendMessagesActivity.this);
                    if (minIntervalInput.getText().toString().isEmpty()) return;
                    // Keeps the minimum below the maximum: with maximum 5 and minimum 7, the
                    // minimum becomes 4, and the minimum watcher then finds 5 >= 4 and leaves the
                    // maximum alone.
                    if (Integer.parseInt(minIntervalInput.getText().toString().trim()) > Integer.parseInt(s.toString())) {
                        minIntervalInput.setText(String.valueOf(Integer.parseInt(s.toString()) - 1));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes a fresh snapshot of the recipients on every press, so later list edits do
                // not affect a run already in progress.
                switch (selectedMode) {
                    case ALL_FRIENDS_MODE: {
                        selectedFriends.clear();
                        selectedFriends.addAll(allFriends);
                    }
                    break;
                    case CHOOSE_FRIENDS_MODE:
                        selectedFriends.clear();
                        selectedFriends.addAll(storedFriends);
                        break;
                    default:
                        break;
                }

                // Stored ids are cleared before either path; the service path writes them again in
                // startSendService.
                Prefs.saveFriendIds("", SendMessagesActivity.this);
                // Switch on: send through the foreground service
                if (serviceSwitch.isChecked()) {
                    Analytics.getInstance(SendMessagesActivity.this).logEvent("mass_messages_foreground");
                    final Intent serviceIntent = new Intent(SendMessagesActivity.this, MassMessagesService.class);
                    // While service sending is active the button works as Cancel: it stops the
                    // service, restores the Send look, unlocks the switch and saves status 0.
                    if (Prefs.isSendingActive(SendMessagesActivity.this)) {
                        Prefs.setServiceRunning(false, SendMessagesActivity.this);
                        sendButton.setText("Send");
                        sendButton.setButtonColor(Color.parseColor("#7f8c8d"));
                        stopService(serviceIntent);
                        serviceSwitch.setClickable(true);
                        Prefs.saveServiceStatus(0, SendMessagesActivity.this);
                    } else {
                        // Both checks come before the confirm dialog, so a blank message or an
                        // empty list never reaches the service.
                        if (messageInput.getText().toString().trim().isEmpty()) {
                            progressDialog = Dialogs.showErrorDialog(SendMessagesActivity.this, getString(R.string.not_enter_messages), new DismissListener() {
                                @Override
                                public void onDismiss() {

                                }
                            });
                            return;
                        }
                        if (selectedFriends.size() == 0) {
                            progressDialog = Dialogs.showErrorDialog(SendMessagesActivity.this, getString(R.string.sending_list_empty), new DismissListener() {
                                @Override
                                public void onDismiss() {

                                }
                            });
                            return;
                        }
                        progressDialog = Dialogs.showConfirmDialog(SendMessagesActivity.this, true, getString(R.string.want_send_a_message) + " " + selectedFriends.size() + " " + getString(R.string.friend) + " ?", new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Sending starts when the ad is shown or fails to load; a skipped
                                // ad starts nothing.
                                AdManager.getInstance(SendMessagesActivity.this).showAd(SendMessagesActivity.this, new AdListener() {

                                    @Override
                                    public void onAdShown() {
                                        onSendStarted(serviceIntent);
                                    }

                                    @Override
                                    public void onAdFailed() {
                                        onSendStarted(serviceIntent);
                                    }

                                    @Override
                                    public void onAdSkipped() {

                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } else {
                    // The same checks and confirm as the service path, but sending then runs
                    // through startSending in this activity.
                    if (messageInput.getText().toString().trim().isEmpty()) {
                        progressDialog = Dialogs.showErrorDialog(SendMessagesActivity.this, getString(R.string.not_enter_messages), new DismissListener() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                        return;
                    }
                    if (selectedFriends.size() == 0) {
                        progressDialog = Dialogs.showErrorDialog(SendMessagesActivity.this, getString(R.string.sending_list_empty), new DismissListener() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                        return;
                    }
                    progressDialog = Dialogs.showConfirmDialog(SendMessagesActivity.this, true, getString(R.string.want_send_a_message) + " " + selectedFriends.size() + " " + getString(R.string.friend) + " ?", new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AdManager.getInstance(SendMessagesActivity.this).showAd(SendMessagesActivity.this, new AdListener() {
                                @Override
                                public void onAdShown() {
                                    startSending();
                                }

                                @Override
                                public void onAdFailed() {
                                    startSending();
                                }

                                @Override
                                public void onAdSkipped() {

                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every mode change clears the selection first, then the chooser list is shown
                // only for CHOOSE_FRIENDS_MODE.
                clearSelection();
                friendsChooserLayout.setVisibility(View.INVISIBLE);
                if (position == CHOOSE_FRIENDS_MODE) {
                    friendsChooserLayout.setVisibility(View.VISIBLE);
                }
                // The position is saved so setupModeSpinner can restore it at the next start.
                Prefs.saveSendMode(position, SendMessagesActivity.this);
                selectedMode = position;
                updateMenuVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void loadFriendsFromUrl(String url) {
        // cancelRequests runs before the new task is created, so at most one page request is
        // started at a time from here.
        cancelRequests();
        loadFriendsTask = new ApiRequestTask(config, GET_ALL_FRIENDS, this);
        loadFriendsTask.addParam("url", url);
        loadFriendsTask.start();
    }

    public void initialize() {
        // Listeners are wired before the login check, so the inputs respond even when the rest of
        // the setup is skipped.
        setupListeners();
        toolbar.setPadding(0, Prefs.getStatusBarHeight(this), 0, 0);
        // Without a login the method stops here, leaving the spinner, the adapter and the
        // selection unset.
        if (!Prefs.isLoggedIn(this)) return;
        setupModeSpinner();
        // The flag is first cleared, then set again only if the service is actually running, so a
        // stale value from an earlier run is dropped.
        Prefs.setServiceRunning(false, this);
        if (CommonUtil.isServiceRunning(MassMessagesService.class, this)) {
            sendButton.setText("Cancel");
            sendButton.setButtonColor(Color.RED);
            serviceSwitch.setChecked(true);
            serviceSwitch.setClickable(false);
            Prefs.setServiceRunning(true, this);
        }
        allFriends = friendDao.loadFriends(getString(R.string.table_string_friends));
        // Writing the saved intervals goes through the watchers above, which store them again and
        // may adjust the other field.
        minIntervalInput.setText(String.valueOf(Prefs.getMinInterval(SendMessagesActivity.this)));
        maxIntervalInput.setText(String.valueOf(Prefs.getMaxInterval(SendMessagesActivity.this)));
        friendsAdapter = new FriendsAdapter(this, 0);
        friendsRecycler.setHasFixedSize(true);
        friendsRecycler.setItemAnimator(new DefaultItemAnimator());
        friendsRecycler.setLayoutManager(new LinearLayoutManager(this));
        friendsRecycler.setAdapter(friendsAdapter);
        // The chosen list is loaded before setupSelection, which needs the adapter already in
        // place.
        storedFriends = friendDao.getChosenFriends();
        friendsAdapter.setFriends(storedFriends);
        setupSelection();
    }


}
