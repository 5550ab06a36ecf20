/*
 * Shows the Carnival message stream in a vertical RecyclerView. onResume requests the messages
 * each time the screen comes back, and the success callback hands them to MessageListAdapter on
 * the UI thread. Swiping a row either way removes it from the adapter's list and asks Carnival to
 * delete it. The action bar shows a back logo that finishes the activity and a centred title image
 * that jumps to the main menu.
 */
package com.dalratix.mobile.outboards;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.Message;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;
import com.dalratix.mobile.outboards.adapters.MessageListAdapter;

import java.util.ArrayList;

public class MessageCenterActivity extends Activity {
	private RecyclerView mRecyclerView;
	private MessageListAdapter mAdapter;
	private ImageView topLogoImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up before the layout is attached; configureActionbar touches only the action bar and
		// tolerates its absence.
		configureActionbar();
		setContentView(R.layout.activity_message_center);

		mAdapter = new MessageListAdapter(this);

		mRecyclerView = (RecyclerView) findViewById(R.id.stream_recycler_view);

		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(llm);
		mRecyclerView.setAdapter(mAdapter);

		// Create a touch listener.
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(mRecyclerView,
                        new CarnivalSwipeListener());

        // Use the touch listener.

        mRecyclerView.addOnItemTouchListener(swipeTouchListener);
	}

	private void configureActionbar() {
		final ActionBar actionBar = getActionBar();
		LayoutInflater inflator = LayoutInflater.from(this);

		// Without an action bar the custom title and the back logo are both skipped.
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// Makes the back logo tappable; onOptionsItemSelected finishes the activity when
			// android.R.id.home arrives.
			actionBar.setHomeButtonEnabled(true);
			actionBar.setLogo(R.drawable.ic_back);
			View view = inflator.inflate(R.layout.actionbar_custom_title_view_centered, null);
			topLogoImageView = (ImageView) view.findViewById(R.id.myTitle);
			// The centred logo returns to MainMenuActivity, clearing activities above it, and
			// finishes this screen.
			topLogoImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// navigate back to the main menu
					Intent intent = new Intent(MessageCenterActivity.this, MainMenuActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			getActionBar().setCustomView(view, params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on every resume, so returning to the screen picks up new messages. The adapter
		// is updated through runOnUiThread, so the change happens on the main thread whichever
		// thread runs the callback.
		Carnival.getMessages(new Carnival.MessagesHandler() {
			@Override
			public void onSuccess(final ArrayList<Message> newMessages) {
				MessageCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.setMessages(newMessages);
					}
				});
			}

			@Override
			public void onFailure(Error error) {

				// Failures are only printed; the list keeps whatever it showed before.
				System.out.println("getMessages(): " + error.getLocalizedMessage());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Both swipe directions are handled the same way.
	 */
	private class CarnivalSwipeListener implements SwipeableRecyclerViewTouchListener.SwipeListener {
		@Override
		public boolean canSwipe(int position) {
			// Allow all swipes
			return true;
		}

		@Override
		public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
			Message message = null;
			// Positions arrive in descending order, so a removal never shifts the indexes still to
			// be removed. For [5, 2], item 5 goes first and index 2 still names its original item;
			// in ascending order, removing 2 first would move the item at 5 to 4.
			for (int position : reverseSortedPositions) {
				message = mAdapter.getMessages().remove(position);
				mAdapter.notifyItemRemoved(position);
				// Each removed message is deleted through Carnival.
				deleteMessageBySwipe(message);
			}
			// A full refresh follows the per-item notifications.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
			Message message = null;
			for (int position : reverseSortedPositions) {
				message = mAdapter.getMessages().remove(position);
				mAdapter.notifyItemRemoved(position);
				deleteMessageBySwipe(message);
			}
			mAdapter.notifyDataSetChanged();
		}

		private void deleteMessageBySwipe(Message message) {
			// The row is already gone from the list before this request is sent, and the handler
			// takes no action on success.
			Carnival.deleteMessage(message, new Carnival.MessageDeletedHandler() {
				@Override
				public void onFailure(Error error) {
					// the message has already been removed from the list; nothing else to do
				}

				@Override
				public void onSuccess() {
				}
			});
		}
	}
}
