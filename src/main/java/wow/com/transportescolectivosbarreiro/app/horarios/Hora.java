/*
 * Parcelable value for one hour of a timetable: a label, a Calendar time and its Minuto entries. A
 * parcel carries the label, then the time in milliseconds, then the typed minute list, and
 * readFromParcel reads them back in that same order.
 */
package wow.com.transportescolectivosbarreiro.app.horarios;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Hora implements Parcelable {
	// ATRIBUTOS
	private String hora;
	private Calendar date;
	private ArrayList<Minuto> minutos;

	// CONSTRUTORES
	public Hora(Parcel in) {
		// this() runs first so that date and minutos exist before readFromParcel fills them.
		this();
		readFromParcel(in);
	}
	/**
	 * The default time is -1 ms, one millisecond before the epoch. minutos starts empty so
	 * addMinutos and readTypedList always have a list.
	 */
	public Hora() {
		hora = "";
		date = new GregorianCalendar();
		date.setTimeInMillis(-1l);
		minutos = new ArrayList<Minuto>();
	}
	public Hora(long date, String hora) {
		this();
		this.date.setTimeInMillis(date);
		this.hora = hora;
	}

	// METODOS
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	/**
	 * Returns the live Calendar, so a caller that changes it changes this Hora.
	 */
	public Calendar getDate() {
		return date;
	}
	public void setDate(Calendar date) {
		this.date = date;
	}
	public ArrayList<Minuto> getMinutos() {
		return minutos;
	}
	public void addMinutos(Minuto minuto) {
		this.minutos.add(minuto);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.hora);
		dest.writeLong(this.date.getTimeInMillis());
		dest.writeTypedList(this.minutos);
	}
	protected void readFromParcel(Parcel in) {
		this.hora = in.readString();
		this.date.setTimeInMillis(in.readLong());
		in.readTypedList(this.minutos, Minuto.CREATOR);
	}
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
}
