// Stand-in for the Freshchat SDK's conversation screen: lists the kept messages of the given tags, the user's on the right.
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class ConversationsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        List<String> tags = getIntent().getStringArrayListExtra("tags");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        for (FreshchatMessage m : Freshchat.getInstance(this).messages) {
            if (!tags.contains(m.tag)) continue;
            TextView text = new TextView(this);
            text.setText(m.message);
            text.setPadding(0, pad / 2, 0, pad / 2);
            text.setGravity(m.incoming ? Gravity.START : Gravity.END);
            list.addView(text, new LinearLayout.LayoutParams(-1, -2));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
