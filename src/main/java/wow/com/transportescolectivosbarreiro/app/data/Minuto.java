/*
 * Holds three strings for one minute entry under an hour (the minute text, inicio and fim) and
 * sends them through a Parcel in that order. There are no setters, so the values fixed by a
 * constructor or the parcel read stay as they are.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Minuto implements Parcelable {
    public static final Creator<Minuto> CREATOR = new Creator<Minuto>() {
        @Override
        public Minuto createFromParcel(Parcel in) {
            return new Minuto(in);
        }

        @Override
        public Minuto[] newArray(int size) {
            return new Minuto[size];
        }
    };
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

    public Minuto(String m, String inicio, String fim) {
        this.minutos = m;
        // A null inicio or fim becomes an empty string, but a null minute value is kept as given.
        this.inicio = inicio == null ? "" : inicio;
        this.fim = fim == null ? "" : fim;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(minutos);
        dest.writeString(inicio);
        dest.writeString(fim);
    }

    /**
     * Must read in the write order minutos, inicio, fim, or the values swap places.
     */
    protected void readFromParcel(Parcel in) {
        minutos = in.readString();
        inicio = in.readString();
        fim = in.readString();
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
}
