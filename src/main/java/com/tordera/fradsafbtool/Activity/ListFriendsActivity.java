/*
 * Shows every row of the friends table as a checkable list under a confirm button, with a tap
 * toggling a row. Confirm stores the checked rows as the chosen friends, replacing the whole
 * chosen list, and returns RESULT_OK. The isForceSelectAllMode extra makes the list start with
 * every row checked. The mode extra is only handed to the adapter's constructor.
 */
package com.tordera.fradsafbtool.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordera.fradsafbtool.R;
import com.tordera.fradsafbtool.a.FriendsAdapter;
import com.tordera.fradsafbtool.g.FriendDao;

/** Chooses from the friends table; its confirm saves the selection as the chosen friends. */
public class ListFriendsActivity extends BaseActivity {

    FriendsAdapter friendsAdapter;
    Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FriendDao friendDao = FriendDao.getInstance(this);
        friendsAdapter = new FriendsAdapter(this, getIntent().getIntExtra("mode", 0));
        // setFriends clears any selection, so selectAll must come after it or it would be wiped.
        friendsAdapter.setFriends(friendDao.loadFriends(getString(R.string.table_string_friends)));
        friendsAdapter.setSelectionMode(true);
        if (getIntent().getBooleanExtra("isForceSelectAllMode", false)) friendsAdapter.selectAll();
        confirmButton = new Button(this);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveAll replaces the chosen table, so friends chosen earlier but left unchecked
                // here are dropped.
                friendDao.saveAll(friendsAdapter.getSelectedFriends());
                setResult(RESULT_OK);
                finish();
            }
        });
        // The views are built in code: the confirm button is the root's first child and the list
        // its second.
        RecyclerView friendsRecycler = new RecyclerView(this);
        friendsRecycler.setLayoutManager(new LinearLayoutManager(this));
        friendsRecycler.setAdapter(friendsAdapter);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(confirmButton);
        root.addView(friendsRecycler);
        setContentView(root);
    }
}
