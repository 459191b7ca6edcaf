package wow.com.transportescolectivosbarreiro.app.data;

/**
 * A station among the user's most used ones, with how many trips started or ended there.
 */
public class BikeTopStation {
    private String stationId, name;
    private int count;

    public BikeTopStation(String stationId, String name, int count) {
        this.stationId = stationId;
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
