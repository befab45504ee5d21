/*
 * Keeps two SQLite tables of the same shape, with id and name columns. The first is the full
 * friends table, named by a string resource; the second is the chosen_friends table. Rows are read
 * back as a_2 objects under the JsonKeys id and name keys, in insertion order. Setting a table's
 * whole content goes through replace, which empties and refills the table in one transaction.
 * deleteFriends removes single chosen rows by id.
 */
package com.tordera.fradsafbtool.g;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tordera.fradsafbtool.Action.FriendsLoadedListener;
import com.tordera.fradsafbtool.R;
import com.tordera.fradsafbtool.i.JsonKeys;

import java.util.ArrayList;

import c.f.a.d.a_2;

/** The account's friends (table table_string_friends) and the chosen friends. */
public class FriendDao extends SQLiteOpenHelper {

    private static final String CHOSEN_FRIENDS = "chosen_friends";
    private static FriendDao instance;
    private final Context context;
    private final String friendsTable;

    private FriendDao(Context context) {
        super(context, "friends.db", null, 1);
        this.context = context;
        friendsTable = context.getString(R.string.table_string_friends);
    }

    /** One DAO for the running application. */
    public static synchronized FriendDao getInstance(Context context) {
        // A new instance is made whenever the application context differs from the stored one.
        // Keeping the application context means no activity is held.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FriendDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table name from the resource is put into the SQL as it is. id is the primary key in
        // both tables, so a duplicate id is not inserted a second time: insert returns -1 and the
        // loop goes on.
        db.execSQL("CREATE TABLE " + friendsTable + " (id TEXT PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE " + CHOSEN_FRIENDS + " (id TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<a_2> loadFriends(String table) {
        ArrayList<a_2> friends = new ArrayList<>();
        // Ordered by rowid, which is insertion order, so rows come back in the order replace got
        // them. Column 0 is id and column 1 is name, as onCreate makes them.
        Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            a_2 friend = new a_2();
            friend.put(JsonKeys.FRIEND_ID, cursor.getString(0));
            friend.put(JsonKeys.FRIEND_NAME, cursor.getString(1));
            friends.add(friend);
        }
        cursor.close();
        return friends;
    }

    public ArrayList<a_2> getChosenFriends() {
        return loadFriends(CHOSEN_FRIENDS);
    }

    /** Makes these the chosen friends. */
    public void saveAll(ArrayList<a_2> friends) {
        // Replaces the whole chosen list, so friends missing from the argument are removed.
        replace(CHOSEN_FRIENDS, friends);
    }

    /** Removes these from the chosen friends. */
    public void deleteFriends(ArrayList<a_2> friends) {
        for (a_2 friend : friends) {
            // One delete per friend, outside any transaction. An id that is not in the table
            // deletes nothing.
            getWritableDatabase().delete(CHOSEN_FRIENDS, "id = ?", new String[]{friend.c(JsonKeys.FRIEND_ID)});
        }
    }

    public void syncFriends(ArrayList<a_2> friends, FriendsLoadedListener listener) {
        replace(friendsTable, friends);
        // Called on the caller's thread after the commit; the listener must not be null.
        listener.onFriendsLoaded();
    }

    public void notifyFriendsChanged() {
        // Notifies observers of a content URI made from the package name and the table name; it
        // writes nothing.
        context.getContentResolver().notifyChange(Uri.parse("content://" + context.getPackageName() + "/" + friendsTable), null);
    }

    private void replace(String table, ArrayList<a_2> friends) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together at setTransactionSuccessful. An empty list
        // leaves the table empty.
        db.beginTransaction();
        db.delete(table, null, null);
        for (a_2 friend : friends) {
            ContentValues values = new ContentValues();
            values.put("id", friend.c(JsonKeys.FRIEND_ID));
            values.put("name", friend.c(JsonKeys.FRIEND_NAME));
            db.insert(table, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
