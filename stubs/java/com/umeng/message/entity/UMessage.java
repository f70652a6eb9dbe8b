// Stand-in for Umeng push (com.umeng.message.entity.UMessage), which no registry serves:
// a push message as its click handler reads it.
package com.umeng.message.entity;

public class UMessage {
    /** The link the notification opens; "" when it has none. */
    public String url = "";
}
