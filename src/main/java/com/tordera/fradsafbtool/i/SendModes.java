/*
 * Send mode numbers; 0 is the one the send request carries.
 */
package com.tordera.fradsafbtool.i;

public class SendModes {
    public static final int DEFAULT = 0;
}
