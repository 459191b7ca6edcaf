/*
 * A parcelable value of three strings: a minutes text and its inicio and fim texts. It is written
 * to and read from a Parcel in the fixed order minutos, inicio, fim.
 */
package wow.com.transportescolectivosbarreiro.app.horarios;

import android.os.Parcel;
import android.os.Parcelable;

public class Minuto implements Parcelable {

    private String minutos;
    private String inicio;
    private String fim;

    public Minuto(Parcel in) {
        this();
        readFromParcel(in);
    }

    public Minuto() {
        minutos = "";
        inicio = "";
        fim = "";
    }

    public Minuto(String minutos, String inicio, String fim) {
        this.minutos = minutos;
        // Null inicio or fim becomes an empty string, but minutos is stored as passed and can be
        // null.
        this.inicio = inicio != null ? inicio : "";
        this.fim = fim != null ? fim : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMinutos() {
        return minutos;
    }

    public String getInicio() {
        return inicio;
    }

    public String getFim() {
        return fim;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(minutos);
        out.writeString(inicio);
        out.writeString(fim);
    }

    public static final Parcelable.Creator<Minuto> CREATOR = new Parcelable.Creator<Minuto>() {
        public Minuto createFromParcel(Parcel in) {
            return new Minuto(in);
        }

        public Minuto[] newArray(int size) {
            return new Minuto[size];
        }
    };

    /**
     * Reads must mirror writeToParcel's order, or the fields would swap.
     */
    protected void readFromParcel(Parcel in) {
        minutos = in.readString();
        inicio = in.readString();
        fim = in.readString();
    }
}
