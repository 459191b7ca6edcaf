/*
 * Holds one saved bus alert: an id, a carreira number, route and stop names, an hour string and a
 * minutes-before value. It writes itself into an Android Parcel so lists of alerts can travel
 * through Bundles and saved instance state. writeToParcel and readFromParcel must handle the same
 * fields in the same order, and CREATOR rebuilds instances from that stream.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Scheduled implements Parcelable {

    /**
     * Defaults of 0 and "" mean a newly built instance holds no nulls until readFromParcel
     * overwrites the fields.
     */
    private int id = 0, carreira = 0, time = 0;

    private String route = "", stop = "", hour = "";

    public Scheduled(){}

    /**
     * Runs the empty constructor for the defaults, then fills every field from the parcel in write
     * order.
     */
    public Scheduled(Parcel in){
        this();
        readFromParcel(in);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCarreira() {
        return carreira;
    }

    public void setCarreira(int carreira) {
        this.carreira = carreira;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * The Parcelable contract requires this static field; getParcelableArrayList uses it to
     * rebuild each Scheduled in a list.
     */
    public static final Parcelable.Creator<Scheduled> CREATOR = new Parcelable.Creator<Scheduled>() {
        public Scheduled createFromParcel(Parcel in) {
            return new Scheduled(in);
        }

        public Scheduled[] newArray(int size) {
            return new Scheduled[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence int, int, string, string, string, int must match readFromParcel exactly, or
        // every later field reads the wrong bytes.
        dest.writeInt(id);
        dest.writeInt(carreira);
        dest.writeString(route);
        dest.writeString(stop);

        dest.writeString(hour);
        dest.writeInt(time);
    }

    /**
     * Reads back in the same sequence writeToParcel used; a new field must go in at the same
     * position in both methods.
     */
    protected void readFromParcel(Parcel in) {
        id = in.readInt();
        carreira = in.readInt();
        route = in.readString();
        stop = in.readString();

        hour = in.readString();
        time = in.readInt();
    }

}
