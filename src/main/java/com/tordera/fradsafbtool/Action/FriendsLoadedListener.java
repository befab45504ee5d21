/*
 * Told once the friends table has been refilled with a new list.
 */
package com.tordera.fradsafbtool.Action;

public interface FriendsLoadedListener {
    void onFriendsLoaded();
}
