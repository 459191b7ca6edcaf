package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * One end of a trip (id 1 the start, 2 the end) with its pin icon and the label shown while it is
 * chosen on the map. Its type tells how it is given: 1 the user's location, 2 a pin on the map, 3
 * an address typed in. The coordinate is (0, 0) while unknown.
 */
public class Point implements Parcelable {
    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
    private int id;
    private int type;
    private LatLng latLng;
    private String address;
    private int icon;
    private int label;

    /**
     * A new point is the user's location.
     */
    public Point(int id, int icon, int label) {
        this.id = id;
        this.icon = icon;
        this.label = label;
        type = 1;
        latLng = new LatLng(0, 0);
        address = "";
    }

    public Point(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        address = in.readString();
        icon = in.readInt();
        label = in.readInt();
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIcon() {
        return icon;
    }

    public int getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(type);
        out.writeParcelable(latLng, flags);
        out.writeString(address);
        out.writeInt(icon);
        out.writeInt(label);
    }
}
