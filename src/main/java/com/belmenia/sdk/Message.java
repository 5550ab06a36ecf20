/*
 * Holds one stream message, built either from a server JSON object or from a Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order. A static unread count is shared by
 * every message: server replies set it, and setRead moves it by one.
 */
package com.belmenia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the device's message stream, as the server sends it:
 * {"id", "title", "text", "image_url", "media_url", "type", "is_read"}.
 * The unread count is held here; each server reply that carries "unread_count" updates it.
 */
public class Message implements Parcelable {
    /**
     * Starts at 0 and is changed only through setUnreadMessageCount and setRead.
     */
    private static int unreadMessageCount;

    private String messageID;
    private String title;
    private String text;
    private String imageURL;
    private String mediaURL;
    private String type;
    private boolean read;

    Message(JSONObject json) throws JSONException {
        // The id is required: getString throws JSONException when it is missing, so the whole
        // message fails to build.
        this.messageID = json.getString("id");
        // These four text fields come back as null, not an empty string, when the key is missing
        // or JSON null.
        this.title = optString(json, "title");
        this.text = optString(json, "text");
        this.imageURL = optString(json, "image_url");
        this.mediaURL = optString(json, "media_url");
        // Unlike the other text fields, a missing type gives "" rather than null.
        this.type = json.optString("type", "");
        // optBoolean gives false when "is_read" is missing, so such a message counts as unread.
        this.read = json.optBoolean("is_read");
    }

    private Message(Parcel in) {
        this.messageID = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.imageURL = in.readString();
        this.mediaURL = in.readString();
        this.type = in.readString();
        // The flag is read back from the 1 or 0 int that writeToParcel writes.
        this.read = in.readInt() != 0;
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null.
        return json.isNull(key) ? null : json.optString(key);
    }

    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    static void setUnreadMessageCount(int count) {
        unreadMessageCount = count;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public String getType() {
        return type;
    }

    /**
     * Marking an unread message read lowers the local unread count at once; the server's reply
     * then sets the count it holds.
     */
    public void setRead(boolean read) {
        // Setting the value it already has leaves the count alone, so repeated calls do not count
        // twice.
        if (this.read != read) {
            // With 3 unread, marking one read gives 2; with 0 unread, Math.max keeps it at 0;
            // marking a read message unread adds 1.
            unreadMessageCount = Math.max(0, unreadMessageCount + (read ? -1 : 1));
        }
        this.read = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageID);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(imageURL);
        dest.writeString(mediaURL);
        dest.writeString(type);
        dest.writeInt(read ? 1 : 0);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
