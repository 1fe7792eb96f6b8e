package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the Freshchat SDK's conversations screen: a plain screen naming the user and the conversations' tags.
 */
public class ConversationsActivity extends Activity {
    static final String EXTRA_TAGS = "tags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
        TextView text = new TextView(this);
        text.setText("Conversations " + tags + " for " + Freshchat.getInstance(this).getUser().getFirstName());
        setContentView(text);
    }
}
