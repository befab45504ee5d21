package com.tordera.fradsafbtool.i;

/** Keys of the API's JSON. */
public class PrefKeys {
    public static final String FRIEND_ID = "id";
    public static final String FRIEND_NAME = "name";
    public static final String FRIENDS_DATA = "data";
    public static final String FRIENDS_OBJECT = "paging";
    public static final String NEXT_URL = "next";
}
