/*
 * Key names of friend objects and of a friends page's data, paging and next fields.
 */
package com.tordera.fradsafbtool.i;

public class JsonKeys {
    public static final String FRIEND_ID = "id";
    public static final String FRIEND_NAME = "name";
    public static final String FRIENDS_DATA = "data";
    public static final String PAGING = "paging";
    public static final String NEXT_URL = "next";
}
