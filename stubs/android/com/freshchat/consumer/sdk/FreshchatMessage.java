// Stand-in for the Freshchat SDK's message: a text under a conversation tag, sent by the user or received by push.
package com.freshchat.consumer.sdk;

public class FreshchatMessage {
    String tag, message;
    boolean incoming, unread;

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }
}
