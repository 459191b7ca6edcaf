/*
 * A named item that owns a list of Stop objects, written to a Parcel after the Item base fields
 * and read back in the same order.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Operator extends Item {
    /**
     * ROUTE_TCB is 41 and ROUTE_PEDESTRIAN is -1; neither is used inside this class.
     */
    public static final int ROUTE_TCB = 41;
    public static final int ROUTE_PEDESTRIAN = -1;
    public static final Creator<Operator> CREATOR = new Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel in) {
            return new Operator(in);
        }

        @Override
        public Operator[] newArray(int size) {
            return new Operator[size];
        }
    };
    private ArrayList<Stop> stops;

    /**
     * Uses the base no-argument constructor, so id and name take whatever defaults Item sets; only
     * the stop list is made here.
     */
    public Operator() {
        stops = new ArrayList<>();
    }

    public Operator(int id, String name) {
        super(id, name);
        stops = new ArrayList<>();
    }

    public Operator(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(stops);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Stops are read into the list built by the constructor, after the base fields.
        in.readTypedList(stops, Stop.CREATOR);
    }

    public ArrayList<Stop> getStops() {
        return stops;
    }

    public void addStop(Stop s) {
        stops.add(s);
    }
}
