/*
 * Stores one leg of a planned trip and passes it through a Parcel. The no-argument constructor
 * gives every text an empty value, plus new calendars, an empty path and a new Operator. The
 * Parcel constructor calls it, then overwrites the fields in the order writeToParcel writes them.
 * RouteResult parcels a list of these through CREATOR.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One leg of a planned trip: a walk (operator -1) or a ride with an operator, with its times,
 * distance in metres, price, waiting and travel times as texts, and its path.
 */
public class RouteSection implements Parcelable {
    public static final Creator<RouteSection> CREATOR = new Creator<RouteSection>() {
        @Override
        public RouteSection createFromParcel(Parcel in) {
            return new RouteSection(in);
        }

        @Override
        public RouteSection[] newArray(int size) {
            return new RouteSection[size];
        }
    };
    private Calendar beginDateTime;
    private Calendar endDateTime;
    private String travelMode;
    private int distance;
    private double price;
    private double cO2;
    private String waitingTime;
    private String travelTime;
    private String description;
    private ArrayList<LatLng> coordinates;
    private Operator operator;

    /**
     * Every String starts empty and every object field starts set, so a section that is never
     * filled still has no null fields.
     */
    public RouteSection() {
        beginDateTime = new GregorianCalendar();
        endDateTime = new GregorianCalendar();
        travelMode = "";
        waitingTime = "";
        travelTime = "";
        description = "";
        coordinates = new ArrayList<>();
        operator = new Operator();
    }

    public RouteSection(Parcel in) {
        // Runs first so the calendars and the coordinate list exist before the reads below fill
        // them.
        this();
        // The two times travel as epoch milliseconds; the time zone is not parcelled.
        beginDateTime.setTimeInMillis(in.readLong());
        endDateTime.setTimeInMillis(in.readLong());
        travelMode = in.readString();
        distance = in.readInt();
        price = in.readDouble();
        cO2 = in.readDouble();
        waitingTime = in.readString();
        travelTime = in.readString();
        description = in.readString();
        // Fills the list made by this() using LatLng's own CREATOR, matching the writeTypedList in
        // writeToParcel.
        in.readTypedList(coordinates, LatLng.CREATOR);
        // Operator is read last with its class loader because writeToParcel writes it last with
        // writeParcelable; this replaces the default Operator.
        operator = in.readParcelable(Operator.class.getClassLoader());
    }

    public Calendar getBeginDateTime() {
        return beginDateTime;
    }

    /**
     * Replaces the calendar object rather than copying its time into the existing one.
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

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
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
     * The waiting time is kept as display text, not as a number.
     */
    public String getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(String waitingTime) {
        this.waitingTime = waitingTime;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }

    /**
     * The path is built point by point in the order the points are added.
     */
    public void addCoordinate(LatLng coordinate) {
        coordinates.add(coordinate);
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(beginDateTime.getTimeInMillis());
        out.writeLong(endDateTime.getTimeInMillis());
        // From here the order must match the Parcel constructor exactly. A field added to only one
        // side shifts every read after it.
        out.writeString(travelMode);
        out.writeInt(distance);
        out.writeDouble(price);
        out.writeDouble(cO2);
        out.writeString(waitingTime);
        out.writeString(travelTime);
        out.writeString(description);
        out.writeTypedList(coordinates);
        out.writeParcelable(operator, flags);
    }
}
