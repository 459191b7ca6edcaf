/*
 * Stores a planned trip and passes it between screens as a Parcel. The no-argument constructor
 * sets up the calendars and the section list. The Parcel constructor calls it first, then reads
 * the fields in the order writeToParcel writes them. Each section is parcelled through
 * RouteSection's own CREATOR.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A planned trip: its times, distance in metres, price, transfers and sections in order. No
 * sections means no route was found.
 */
public class RouteResult implements Parcelable {
    public static final Creator<RouteResult> CREATOR = new Creator<RouteResult>() {
        @Override
        public RouteResult createFromParcel(Parcel in) {
            return new RouteResult(in);
        }

        @Override
        public RouteResult[] newArray(int size) {
            return new RouteResult[size];
        }
    };
    private Calendar beginDateTime;
    private Calendar endDateTime;
    private int distance;
    private double price;
    private double cO2;
    private int stopOvers;
    private ArrayList<RouteSection> routeSections;

    /**
     * Both calendars hold the current time until they are set, and the section list starts empty.
     */
    public RouteResult() {
        beginDateTime = new GregorianCalendar();
        endDateTime = new GregorianCalendar();
        routeSections = new ArrayList<>();
    }

    public RouteResult(Parcel in) {
        // Runs first so the calendars and the list exist before the parcel values are read into
        // them.
        this();
        // Times travel as epoch milliseconds only. The restored calendars therefore carry the
        // default time zone, not the one they were sent with.
        beginDateTime.setTimeInMillis(in.readLong());
        endDateTime.setTimeInMillis(in.readLong());
        distance = in.readInt();
        price = in.readDouble();
        cO2 = in.readDouble();
        stopOvers = in.readInt();
        // Fills the list made by this() with sections read through RouteSection.CREATOR.
        in.readTypedList(routeSections, RouteSection.CREATOR);
    }

    public Calendar getBeginDateTime() {
        return beginDateTime;
    }

    /**
     * Replaces the calendar object, so the caller's Calendar becomes the trip's own.
     */
    public void setBeginDateTime(Calendar beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public Calendar getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Calendar endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setcO2(double cO2) {
        this.cO2 = cO2;
    }

    /**
     * The number of transfers in the trip.
     */
    public int getStopOvers() {
        return stopOvers;
    }

    public void setStopOvers(int stopOvers) {
        this.stopOvers = stopOvers;
    }

    public ArrayList<RouteSection> getRouteSections() {
        return routeSections;
    }

    /**
     * Sections are kept in the order they are added, which is the order of the trip.
     */
    public void addRouteSection(RouteSection routeSection) {
        routeSections.add(routeSection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(beginDateTime.getTimeInMillis());
        out.writeLong(endDateTime.getTimeInMillis());
        out.writeInt(distance);
        out.writeDouble(price);
        out.writeDouble(cO2);
        out.writeInt(stopOvers);
        out.writeTypedList(routeSections);
    }
}
