/*
 * Adds a map coordinate to the id and name inherited from Item. The Parcel constructor runs the
 * default setup and then the overridden readFromParcel, which reads Item's fields before the
 * coordinate.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

/**
 * A trip-planner stop: the Item fields (stop id, name), then its coordinate.
 */
public class Stop extends Item {
    public static final Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
    private LatLng coordinate;

    public Stop() {
        // Item() runs first and sets the id to -1 and the name to empty. The coordinate starts at
        // (0, 0).
        coordinate = new LatLng(0, 0);
    }

    public Stop(Parcel in) {
        this();
        // Dispatches to the override below, so the coordinate is read right after the Item fields.
        readFromParcel(in);
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the Item fields, matching readFromParcel, which reads it with LatLng's
        // class loader.
        out.writeParcelable(coordinate, flags);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        coordinate = in.readParcelable(LatLng.class.getClassLoader());
    }
}
