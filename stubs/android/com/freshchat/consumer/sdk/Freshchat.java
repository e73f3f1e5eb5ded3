// Stand-in for the Freshchat SDK (the chat service is not rebuilt): keeps the user, the messages per tag and their unread state in memory; ConversationsActivity lists them.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Freshchat {
    private static Freshchat instance;
    final List<FreshchatMessage> messages = new ArrayList<>();
    private FreshchatUser user = new FreshchatUser();
    private String pushToken;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    /**
     * externalId is ignored in this stub, unlike the Freshchat SDK, which keeps it as the user's
     * external id.
     */
    public Freshchat identifyUser(String externalId, String restoreId) {
        restore(restoreId);
        return this;
    }

    private void restore(String restoreId) {
        if (restoreId != null) user.restoreId = restoreId;
        else if (user.restoreId == null) user.restoreId = UUID.randomUUID().toString();
    }

    public void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    /**
     * The callback runs at once on the caller's thread in this stub, while the Freshchat SDK
     * delivers the count asynchronously.
     */
    public void getUnreadCountAsync(UnreadCountCallback callback, Collection<String> tags) {
        int count = 0;
        for (FreshchatMessage m : messages) if (m.unread && tags.contains(m.tag)) count++;
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, count);
    }

    public static void resetUser(Context context) {
        Freshchat chat = getInstance(context);
        chat.user = new FreshchatUser();
        chat.messages.clear();
    }

    public static void sendMessage(Context context, FreshchatMessage message) {
        Freshchat chat = getInstance(context);
        chat.restore(null);
        chat.messages.add(message);
    }

    public static void showConversations(Context context, ConversationOptions options) {
        for (FreshchatMessage m : getInstance(context).messages) if (options.tags.contains(m.tag)) m.unread = false;
        context.startActivity(new Intent(context, ConversationsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putStringArrayListExtra("tags", options.tags).putExtra("title", options.title));
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        FreshchatMessage m = new FreshchatMessage().setTag(data.get("tag")).setMessage(data.get("body"));
        m.incoming = m.unread = true;
        getInstance(context).messages.add(m);
    }
}
