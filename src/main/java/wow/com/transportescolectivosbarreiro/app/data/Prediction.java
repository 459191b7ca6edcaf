/*
 * Pairs a place id with its description text and passes both through a Parcel as two strings. It
 * is the element type that Predictions groups into localities, streets and points of interest.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Prediction implements Parcelable {
    public static final Creator<Prediction> CREATOR = new Creator<Prediction>() {
        @Override
        public Prediction createFromParcel(Parcel in) {
            return new Prediction(in);
        }

        @Override
        public Prediction[] newArray(int size) {
            return new Prediction[size];
        }
    };
    private String placeId;
    private String description;

    public Prediction() {
        placeId = "";
        description = "";
    }

    /**
     * Stores the arguments as given, including null; only the no-argument constructor guarantees
     * empty strings.
     */
    public Prediction(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    public Prediction(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(description);
    }

    /**
     * Read order must match writeToParcel: placeId first, then description.
     */
    protected void readFromParcel(Parcel in) {
        placeId = in.readString();
        description = in.readString();
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
