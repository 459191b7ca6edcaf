package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Bike station: a Paragem with the number of its dock and the bikes known to be there, none until
 * they are fetched. Parcelled after the Paragem fields: dock number, then bikes.
 */
public class Station extends Paragem {
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
    private String docaNum;
    private ArrayList<Bike> bikes;

    public Station() {
        super();
        docaNum = "";
        bikes = new ArrayList<>();
    }

    public Station(Parcel in) {
        this();
        readFromParcel(in);
    }

    public String getDocaNum() {
        return docaNum;
    }

    public void setDocaNum(String docaNum) {
        this.docaNum = docaNum;
    }

    public ArrayList<Bike> getBikes() {
        return bikes;
    }

    public void setBikes(ArrayList<Bike> bikes) {
        this.bikes = bikes;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(docaNum);
        out.writeTypedList(bikes);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        docaNum = in.readString();
        in.readTypedList(bikes, Bike.CREATOR);
    }
}
