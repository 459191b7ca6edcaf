/*
 * Stores one message with its attachments and passes it through a Parcel. The field order is
 * subject, content, date, direction flag, then attachments, and it is the same in writeToParcel
 * and CREATOR. Conversation parcels its list of these through CREATOR.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One message of a conversation: in (to the user) or out (from the user), with its attachments.
 */
public class Message implements Parcelable {
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message message = new Message();
            message.subject = in.readString();
            message.content = in.readString();
            message.date = in.readString();
            // The direction flag travels as an int, 1 for in and 0 for out.
            message.in = in.readInt() == 1;
            // Fills the final list created with the new message rather than replacing it.
            in.readTypedList(message.attachments, Attachment.CREATOR);
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    private String subject;
    private String content;
    private String date;
    private boolean in;
    /**
     * Final, so the list is filled in place when read from a parcel. getAttachments returns this
     * live list, so adding to it changes the message.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();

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

    public boolean isIn() {
        return in;
    }

    public void setIn(boolean in) {
        this.in = in;
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(subject);
        out.writeString(content);
        out.writeString(date);
        // Must stay in step with the readInt in CREATOR: 1 means in, any other value means out.
        out.writeInt(in ? 1 : 0);
        out.writeTypedList(attachments);
    }
}
