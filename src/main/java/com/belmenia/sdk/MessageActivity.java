package com.belmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.belmenia.R;

/**
 * Shows one message of the stream, its title and text, and marks it read. The message comes as
 * the parcelled extra when the caller has it, otherwise it is looked up by its id (cache first).
 */
public class MessageActivity extends Activity {

    /**
     * Each message gets its own data URI, so the notification PendingIntents built from these
     * intents stay apart and a tap opens that notification's message.
     */
    public static Intent intentForMessage(Context context, Bundle extras, String messageId) {
        Intent intent = new Intent(context, MessageActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(Carnival.EXTRA_MESSAGE_ID, messageId);
        intent.setData(Uri.fromParts("message", messageId, null));
        return intent;
    }

    public static Intent intentForMessage(Context context, Bundle extras, Message message) {
        Intent intent = intentForMessage(context, extras, message.getMessageID());
        intent.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_message);

        Message message = getIntent().getParcelableExtra(Carnival.EXTRA_PARCELABLE_MESSAGE);
        if (message != null) {
            showMessage(message);
            return;
        }
        Carnival.getMessage(getIntent().getStringExtra(Carnival.EXTRA_MESSAGE_ID), new Carnival.CarnivalHandler<Message>() {
            @Override
            public void onSuccess(final Message response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(response);
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                Carnival.getLogger().e(Global.LOG_TAG, "Cannot show message: " + error.getMessage());
                finish();
            }
        });
    }

    private void showMessage(Message message) {
        ((TextView) findViewById(R.id.sdk_message_title)).setText(message.getTitle());
        ((TextView) findViewById(R.id.sdk_message_text)).setText(message.getText());
        Carnival.setMessageRead(message, null);
    }
}
