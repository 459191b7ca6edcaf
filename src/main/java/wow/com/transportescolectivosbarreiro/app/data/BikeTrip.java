/*
 * Holds one bike trip as fields filled in by setters. The unlock time is kept in a Calendar
 * created in the constructor.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One of the user's bike trips: its stations, duration in milliseconds, length in metres and the
 * time the bike was unlocked.
 */
public class BikeTrip {
    /**
     * The id is only ever set; no getter exposes it.
     */
    private String id, startStationName, endStationName;
    private long duration;
    private double length;
    private Calendar unlockedAt;

    public BikeTrip() {
        // Created once here, so setUnlockedAt can change its time in place. Callers of
        // getUnlockedAt get this same Calendar object, so their changes alter the trip.
        unlockedAt = new GregorianCalendar();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public void setStartStationName(String startStationName) {
        this.startStationName = startStationName;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public void setEndStationName(String endStationName) {
        this.endStationName = endStationName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public Calendar getUnlockedAt() {
        return unlockedAt;
    }

    /**
     * Takes epoch milliseconds, not a Calendar.
     */
    public void setUnlockedAt(long unlockedAt) {
        this.unlockedAt.setTimeInMillis(unlockedAt);
    }
}
