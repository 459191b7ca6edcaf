/*
 * Represents one hour label with a timestamp and the Minuto entries listed under it, and passes
 * all three through a Parcel. The default constructor sets the calendar to -1 milliseconds and the
 * list to empty. The two-argument constructor runs it and then replaces the time and the label.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Hora implements Parcelable {
    public static final Creator<Hora> CREATOR = new Creator<Hora>() {
        @Override
        public Hora createFromParcel(Parcel in) {
            return new Hora(in);
        }

        @Override
        public Hora[] newArray(int size) {
            return new Hora[size];
        }
    };
    private String hora;
    private Calendar date;
    private ArrayList<Minuto> minutos;

    public Hora(Parcel in) {
        this();
        readFromParcel(in);
    }

    public Hora() {
        hora = "";
        date = new GregorianCalendar();
        // Every constructor goes through this one, so a Hora starts with a calendar and a list;
        // only setDate can swap the calendar out.
        date.setTimeInMillis(-1);
        minutos = new ArrayList<>();
    }

    public Hora(long d, String hora) {
        this();
        this.date.setTimeInMillis(d);
        this.hora = hora;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hora);
        dest.writeLong(date.getTimeInMillis());
        dest.writeTypedList(minutos);
    }

    protected void readFromParcel(Parcel in) {
        hora = in.readString();
        // Only the time of the calendar built in the constructor is set; the time zone was never
        // written, so the reader's default zone applies.
        date.setTimeInMillis(in.readLong());
        in.readTypedList(minutos, Minuto.CREATOR);
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * Replaces the calendar object itself, unlike the parcel path, which only sets its time; the
     * caller's calendar is then shared with this object.
     */
    public void setDate(Calendar date) {
        this.date = date;
    }

    public ArrayList<Minuto> getMinutos() {
        return minutos;
    }

    public void addMinutos(Minuto m) {
        minutos.add(m);
    }
}
