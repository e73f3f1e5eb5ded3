// Stand-in for the Freshchat SDK's conversation filter: the tags to list and the screen title.
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.Collection;

public class ConversationOptions {
    ArrayList<String> tags = new ArrayList<>();
    String title;

    public ConversationOptions filterByTags(Collection<String> tags, String title) {
        this.tags = new ArrayList<>(tags);
        this.title = title;
        return this;
    }
}
