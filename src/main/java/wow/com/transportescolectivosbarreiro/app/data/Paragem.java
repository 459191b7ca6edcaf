package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;

/**
 * Bus stop: the Item fields (stop id, name), then latitude, longitude, the distance in metres to
 * the user (set by the stops screen) and the id of the stop-request validator. A negative
 * latitude means the position is not known yet.
 */
public class Paragem extends Item implements Cloneable {
    public static final Creator<Paragem> CREATOR = new Creator<Paragem>() {
        @Override
        public Paragem createFromParcel(Parcel in) {
            return new Paragem(in);
        }

        @Override
        public Paragem[] newArray(int size) {
            return new Paragem[size];
        }
    };
    protected double latitude;
    protected double longitude;
    protected int distance;
    protected int idValidator;

    public Paragem() {
        this(-1, -1);
    }

    public Paragem(int id, int idValidator) {
        super(id, "");
        this.idValidator = idValidator;
        latitude = -1;
        longitude = -1;
        distance = -1;
    }

    public Paragem(Parcel in) {
        this();
        readFromParcel(in);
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(distance);
        out.writeInt(idValidator);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readInt();
        idValidator = in.readInt();
    }
}
