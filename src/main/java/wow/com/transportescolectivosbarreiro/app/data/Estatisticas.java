/*
 * Keeps one process-wide set of bike usage statistics: a list of trips, totals for count, duration
 * and length, and two lists of top start and end stations. The single instance is built eagerly
 * when the class loads and is reached only through getInstance. Every caller therefore reads and
 * changes the same lists and totals. The totals are stored as the setters give them and are not
 * computed from the trip list.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import java.util.ArrayList;

public class Estatisticas {
    /**
     * Created once at class load; the private constructor keeps other code from making a second
     * instance.
     */
    private static Estatisticas ourInstance = new Estatisticas();

    public static Estatisticas getInstance() {
        return ourInstance;
    }

    private ArrayList<BikeTrip> bikeTrips;
    private int totalCount;
    private long totalDuration;
    private double totalLength;
    private ArrayList<BikeTopStation> topStartStations;
    private ArrayList<BikeTopStation> topEndStations;

    private Estatisticas() {
        bikeTrips = new ArrayList<>();
        totalCount = 0;
        totalDuration = 0;
        totalLength = 0;
        topStartStations = new ArrayList<>();
        topEndStations = new ArrayList<>();
    }

    public ArrayList<BikeTrip> getBikeTrips() {
        return bikeTrips;
    }

    public void addBikeTrip(BikeTrip bt) {
        bikeTrips.add(bt);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public double getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(double totalLength) {
        this.totalLength = totalLength;
    }

    public ArrayList<BikeTopStation> getTopStartStations() {
        return topStartStations;
    }

    public void addTopStartStation(BikeTopStation bts) {
        topStartStations.add(bts);
    }

    public ArrayList<BikeTopStation> getTopEndStations() {
        return topEndStations;
    }

    public void addTopEndStation(BikeTopStation bts) {
        topEndStations.add(bts);
    }
}
