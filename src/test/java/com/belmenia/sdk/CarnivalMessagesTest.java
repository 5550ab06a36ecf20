/*
 * Checks the message stream: fetching, the local cache, read marks, deletion, and MessageActivity
 * showing one message. The first test tracks the unread count step by step from the four unread
 * messages the server returns; the second opens MessageActivity by id, once with a known id and
 * once with an unknown one.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belmenia.R;

@RunWith(RobolectricTestRunner.class)
public class CarnivalMessagesTest extends SdkTestSupport {

    @SuppressWarnings("unchecked")
    @Test
    public void streamIsFetchedCachedMarkedReadAndDeleted() throws Exception {
        Result<ArrayList<Message>> fetched = new Result<>();
        Carnival.getMessages(fetched);
        drain();
        ArrayList<Message> messages = (ArrayList<Message>) fetched.value;
        assertEquals("Welcome aboard", messages.get(0).getTitle());
        assertEquals(4, messages.size());
        // All four messages start unread.
        assertEquals(4, Carnival.getUnreadMessageCount());

        Result<Message> cached = new Result<>();
        // No drain: a cached message comes back synchronously as the very instance fetched.
        Carnival.getMessage(messages.get(1).getMessageID(), cached);
        assertSame(messages.get(1), cached.value);

        Result<Void> read = new Result<>();
        Carnival.setMessageRead(messages.get(0), read);
        // The count drops at once, before the server hears of the read mark.
        assertEquals(3, Carnival.getUnreadMessageCount());
        // The null entry is skipped; with messages 1 and 2 read and message 3 deleted, the count
        // goes from 3 to 0.
        Carnival.setMessagesRead(Arrays.asList(messages.get(1), null, messages.get(2)), null);
        Result<Void> deleted = new Result<>();
        Carnival.deleteMessage(messages.get(3), deleted);
        drain();
        assertTrue(read.ok && deleted.ok);
        assertEquals(0, Carnival.getUnreadMessageCount());
        JSONArray held = onServer().getJSONArray("messages");
        // Four minus the deleted one leaves three, and index 1, the second message, is marked
        // read.
        assertEquals(3, held.length());
        assertTrue(held.getJSONObject(1).getBoolean("is_read"));

        Result<Message> gone = new Result<>();
        // The deleted message is gone from the cache, so the lookup goes to the server and fails
        // with 404.
        Carnival.getMessage(messages.get(3).getMessageID(), gone);
        drain();
        assertFalse(gone.ok);
        assertTrue(gone.error.getMessage().contains("404"));
    }

    @Test
    public void messageActivityShowsTheMessageAndMarksItRead() throws Exception {
        Intent intent = new Intent(app, MessageActivity.class).putExtra(Carnival.EXTRA_MESSAGE_ID, "m-maintenance");
        Activity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // The first drain loads the message into the views; the second lets the read mark reach
        // the server.
        drain();
        assertEquals("Spring maintenance reminder", ((TextView) activity.findViewById(R.id.sdk_message_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.sdk_message_text)).getText().toString().startsWith("Before your first trip"));
        drain();
        assertTrue(onServer().getJSONArray("messages").getJSONObject(1).getBoolean("is_read"));

        intent.putExtra(Carnival.EXTRA_MESSAGE_ID, "no-such-message");
        activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        drain();
        // An unknown id makes the activity finish.
        assertTrue(activity.isFinishing());
    }
}
