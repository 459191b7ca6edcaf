package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id and name pair behind the spinners and lists. Subclasses parcel their own fields after these.
 */
public class Item implements Parcelable {
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            Item item = new Item();
            item.readFromParcel(in);
            return item;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
    protected int id;
    protected String name;

    /**
     * The blank item that ends a spinner's list and shows its hint.
     */
    public Item() {
        this(-1, "");
    }

    public Item(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
    }

    protected void readFromParcel(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }
}
