package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message's attachment: its URL (a server URL, or a local file path before it is sent) and the
 * name it is shown by.
 */
public class Attachment implements Parcelable {
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in.readString(), in.readString());
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
    private String url;
    private String name;

    public Attachment(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(name);
    }
}
