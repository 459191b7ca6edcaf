/*
 * Stores one inbox conversation and its messages, and passes them between screens as a Parcel.
 * writeToParcel and CREATOR must use the same field order: id, subject, content, date, state,
 * attachment flag, then messages. The messages are parcelled through Message.CREATOR, so the whole
 * conversation travels together.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A conversation of the inbox as the list shows it (subject, last content and date, state), and
 * its messages once they have been fetched.
 */
public class Conversation implements Parcelable {
    /** The state of a conversation the user has read. */
    public static final int STATE_READ = 2;

    /**
     * Reads the fields in the exact order writeToParcel writes them; any change to one needs the
     * same change to the other.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            Conversation conversation = new Conversation();
            conversation.id = in.readInt();
            conversation.subject = in.readString();
            conversation.content = in.readString();
            conversation.date = in.readString();
            conversation.stateId = in.readInt();
            // The boolean travels as an int, 1 for true and 0 for false.
            conversation.hasAttchs = in.readInt() == 1;
            // Builds a new list, replacing the empty one the field starts with.
            conversation.messages = in.createTypedArrayList(Message.CREATOR);
            return conversation;
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
    private int id;
    private String subject;
    private String content;
    private String date;
    private int stateId;
    private boolean hasAttchs;
    /**
     * Starts empty, so getMessages returns a list even before the messages are fetched.
     */
    private ArrayList<Message> messages = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    /**
     * Any state other than 2 counts as unread; for example, states 0 and 1 both return true.
     */
    public boolean isUnread() {
        return stateId != STATE_READ;
    }

    public void setHasAttchs(boolean hasAttchs) {
        this.hasAttchs = hasAttchs;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(subject);
        out.writeString(content);
        out.writeString(date);
        out.writeInt(stateId);
        out.writeInt(hasAttchs ? 1 : 0);
        // Each message writes itself through Message.writeToParcel, and is read back by
        // Message.CREATOR.
        out.writeTypedList(messages);
    }
}
