/*
 * Carries one running bus between Android components as a Parcelable. writeToParcel flattens the
 * fields into a Parcel, and the Parcel constructor, reached through CREATOR, reads them back in
 * the same order. Dates travel as epoch milliseconds, so only the instant survives: the calendars
 * rebuilt on the receiving side use that process's default time zone.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A bus running now: its trip's id, route and career, position and heading in degrees, and the
 * trip's departure, arrival and total duration in seconds. The dates are never null: an empty
 * Vehicle holds the time it was made.
 */
public class Vehicle implements Parcelable {
    /**
     * The Android framework uses this to rebuild Vehicles, singly or as arrays, from a Parcel
     * written by writeToParcel.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
    /**
     * The ids and route number start at -1 and the duration at 0 until a setter or the Parcel
     * constructor replaces them.
     */
    private int id = -1, numCarreira = -1, idRoute = -1, totalDuration = 0;
    private String routeName = "";
    private double latitude, longitude, direction;
    /**
     * The Parcel constructor writes into these calendars in place rather than replacing them, so
     * each unparcelled Vehicle gets its own two instances.
     */
    private Calendar departureDate = new GregorianCalendar(), arrivalDate = new GregorianCalendar();

    public Vehicle() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side alone misreads every value after it.
     */
    public Vehicle(Parcel in) {
        id = in.readInt();
        routeName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        direction = in.readDouble();
        numCarreira = in.readInt();
        idRoute = in.readInt();
        departureDate.setTimeInMillis(in.readLong());
        arrivalDate.setTimeInMillis(in.readLong());
        totalDuration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(routeName);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(direction);
        out.writeInt(numCarreira);
        out.writeInt(idRoute);
        // Both dates must be non-null here, since their milliseconds are read directly.
        out.writeLong(departureDate.getTimeInMillis());
        out.writeLong(arrivalDate.getTimeInMillis());
        out.writeInt(totalDuration);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public int getNumCarreira() {
        return numCarreira;
    }

    public void setNumCarreira(int numCarreira) {
        this.numCarreira = numCarreira;
    }

    public int getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(int idRoute) {
        this.idRoute = idRoute;
    }

    /**
     * Returns the live calendar, not a copy, so changing it changes this Vehicle's departure.
     */
    public Calendar getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Calendar departureDate) {
        this.departureDate = departureDate;
    }

    /**
     * Like the departure date, this is the stored instance itself.
     */
    public Calendar getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(Calendar arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }
}
