/*
 * Carries one departure: a route id, a route description, a departure time and a route number,
 * moved through a Parcel as int, string, long and int. The departure time lives in a Calendar
 * created once in the constructor. After that only its time changes, both through setHoraSaida and
 * when read back from a Parcel.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Horario implements Parcelable {
    public static final Creator<Horario> CREATOR = new Creator<Horario>() {
        @Override
        public Horario createFromParcel(Parcel in) {
            return new Horario(in);
        }

        @Override
        public Horario[] newArray(int size) {
            return new Horario[size];
        }
    };
    private int idRoute;
    private String rotaDesc;
    private Calendar horaSaida;
    private int carreiraNum;

    /**
     * Defaults are 0 for both numbers, an empty description and the current time, since a new
     * GregorianCalendar starts at now.
     */
    public Horario() {
        idRoute = 0;
        rotaDesc = "";
        horaSaida = new GregorianCalendar();
        carreiraNum = 0;
    }

    public Horario(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idRoute);
        dest.writeString(rotaDesc);
        // Only the millisecond value is written; on read it is applied to the calendar made in the
        // constructor, which keeps that calendar's default time zone.
        dest.writeLong(horaSaida.getTimeInMillis());
        dest.writeInt(carreiraNum);
    }

    protected void readFromParcel(Parcel in) {
        idRoute = in.readInt();
        rotaDesc = in.readString();
        horaSaida.setTimeInMillis(in.readLong());
        carreiraNum = in.readInt();
    }

    public int getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(int idRoute) {
        this.idRoute = idRoute;
    }

    public String getRotaDesc() {
        return rotaDesc;
    }

    public void setRotaDesc(String rotaDesc) {
        this.rotaDesc = rotaDesc;
    }

    /**
     * Returns the held calendar itself, so a caller changing it changes this departure.
     */
    public Calendar getHoraSaida() {
        return horaSaida;
    }

    public void setHoraSaida(long time) {
        this.horaSaida.setTimeInMillis(time);
    }

    public int getCarreiraNum() {
        return carreiraNum;
    }

    public void setCarreiraNum(int carreiraNum) {
        this.carreiraNum = carreiraNum;
    }
}
