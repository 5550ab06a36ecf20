/*
 * Lists messages by title in a RecyclerView and opens the message detail screen when a row is
 * tapped. setMessages replaces the whole list and refreshes every row. Each view holder keeps the
 * message it was last bound to, so its click handler sends that message's id.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenia.sdk.Message;
import com.belmenia.sdk.MessageActivity;
import com.dalratix.mobile.outboards.R;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list so that getItemCount works before setMessages; setMessages keeps the
     * caller's list by reference, so later changes the caller makes are not announced to the
     * RecyclerView.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Used to start the detail activity when a row is clicked.
     */
    private Context contextRef;

    public MessageListAdapter(Context context) {
        this.contextRef = context;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public List<Message> getMessages() {
        return messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_message_list, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((MessageViewHolder)viewHolder).bind(messages.get(position), position);
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView messageTitleTextView;

        /**
         * Replaced on every bind, so a recycled holder's click uses the message it currently
         * shows, not the one it was created for.
         */
        private Message message;

        public void bind(Message message, int position) {
            this.message = message;
            messageTitleTextView.setText(message.getTitle());
        }

        public MessageViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);

            messageTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        }

        @Override
        public void onClick(View v) {
            System.out.println("View Message Details!");

            Intent i = new Intent(contextRef, MessageActivity.class);
            // The detail screen receives only the message id under this extra key, not the message
            // object.
            i.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
            contextRef.startActivity(i);
        }
    }
}
