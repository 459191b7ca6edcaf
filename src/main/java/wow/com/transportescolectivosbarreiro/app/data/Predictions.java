/*
 * Groups suggestions into three lists (localities, streets and points of interest), each holding
 * Prediction objects, and passes all three through a Parcel. The lists are created empty in the
 * constructor and filled by the add methods in call order. The getters return them directly, so
 * callers share and can change them.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Predictions implements Parcelable {
    public static final Creator<Predictions> CREATOR = new Creator<Predictions>() {
        @Override
        public Predictions createFromParcel(Parcel in) {
            return new Predictions(in);
        }

        @Override
        public Predictions[] newArray(int size) {
            return new Predictions[size];
        }
    };
    private ArrayList<Prediction> localities;
    private ArrayList<Prediction> streets;
    private ArrayList<Prediction> pointsOfInterest;

    public Predictions() {
        localities = new ArrayList<>();
        streets = new ArrayList<>();
        pointsOfInterest = new ArrayList<>();
    }

    public Predictions(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three lists are written in a fixed order; readFromParcel must read them in the same
        // order, or suggestions land in the wrong group.
        dest.writeTypedList(localities);
        dest.writeTypedList(streets);
        dest.writeTypedList(pointsOfInterest);
    }

    protected void readFromParcel(Parcel in) {
        // Each list made by the constructor is filled in place using Prediction.CREATOR.
        in.readTypedList(localities, Prediction.CREATOR);
        in.readTypedList(streets, Prediction.CREATOR);
        in.readTypedList(pointsOfInterest, Prediction.CREATOR);
    }

    public ArrayList<Prediction> getLocalities() {
        return localities;
    }

    public void addLocality(Prediction l) {
        localities.add(l);
    }

    public ArrayList<Prediction> getStreets() {
        return streets;
    }

    public void addStreet(Prediction s) {
        streets.add(s);
    }

    public ArrayList<Prediction> getPointsOfInterest() {
        return pointsOfInterest;
    }

    public void addPointsOfInterest(Prediction pi) {
        pointsOfInterest.add(pi);
    }
}
