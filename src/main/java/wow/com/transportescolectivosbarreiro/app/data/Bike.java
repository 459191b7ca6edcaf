/*
 * Holds one shared bike's id, serial number, position and status string, and moves it between
 * Android components as a Parcelable. The no-argument constructor fills every field with an empty
 * or blank value. The Parcel constructor runs it first, then overwrites each field in the order
 * writeToParcel wrote them. The coordinate setters change the held Location in place rather than
 * replacing it.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class Bike implements Parcelable {
    /**
     * Status strings a caller can compare against cycleStatus; nothing in this class checks them.
     */
    public static final String AVAILABLE = "Available";
    public static final String IN_USE = "InUse";
    public static final String INTERMEDIATE_STOP = "IntermediateStop";

    public static final Creator<Bike> CREATOR = new Creator<Bike>() {
        @Override
        public Bike createFromParcel(Parcel in) {
            return new Bike(in);
        }

        @Override
        public Bike[] newArray(int size) {
            return new Bike[size];
        }
    };
    private String id;
    private String serialNumber;
    private Location location;
    private String cycleStatus;

    public Bike() {
        id = "";
        serialNumber = "";
        // The location starts as a real Location, so setLatitude and setLongitude can change it
        // without a null check; the provider string is only a label.
        location = new Location("dummyprovider");
        cycleStatus = "";
    }

    public Bike(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(serialNumber);
        out.writeParcelable(location, flags);
        out.writeString(cycleStatus);
    }

    /**
     * Reads must follow the write order exactly (id, serial, location, status); reordering either
     * side shifts every later field.
     */
    protected void readFromParcel(Parcel in) {
        id = in.readString();
        serialNumber = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        cycleStatus = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Location getLocation() {
        return location;
    }

    public void setLatitude(double latitude) {
        location.setLatitude(latitude);
    }

    public void setLongitude(double longitude) {
        location.setLongitude(longitude);
    }

    public String getCycleStatus() {
        return cycleStatus;
    }

    public void setCycleStatus(String cycleStatus) {
        this.cycleStatus = cycleStatus;
    }
}
