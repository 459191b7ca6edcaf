/*
 * Parcelable value holding one departure (route id, line number, route description and departure
 * time), written to and read from a Parcel in a fixed order.
 */
package wow.com.transportescolectivosbarreiro.app.paragens;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Horario implements Parcelable {
	private int idRoute, carreiraNum;
	private String rotaDesc;
	private Calendar horaSaida;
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
	
	
	/**
	 * Defaults give an empty description, zero ids and the current time.
	 */
	public Horario() {
		idRoute = 0;
		rotaDesc = "";
		horaSaida = new GregorianCalendar();
		carreiraNum = 0;
	}
	
	/**
	 * Calls this() first so horaSaida exists before readFromParcel sets its time.
	 */
	public Horario(Parcel in) {
		this();
		readFromParcel(in);
	}

	public int getIdRoute() {
		return idRoute;
	}
	public void setIdRoute(final int _idRoute) {
		idRoute = _idRoute;
	}
	
	public String getRotaDesc() {
		return rotaDesc;
	}
	public void setRotaDesc(final String _rotaDesc) {
		rotaDesc = _rotaDesc;
	}
	
	/**
	 * Returns the held Calendar itself, so changing it changes this departure.
	 */
	public Calendar getHoraSaida() {
		return horaSaida;
	}
	public void setHoraSaida(final long timeInMillis) {
		horaSaida.setTimeInMillis(timeInMillis);
	}
	
	public int getCarreiraNum() {
		return carreiraNum;
	}
	public void setCarreiraNum(final int _carreirNum) {
		carreiraNum = _carreirNum;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Field order here must match readFromParcel exactly; the time travels as epoch milliseconds.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(idRoute);
		dest.writeString(rotaDesc);
		dest.writeLong(horaSaida.getTimeInMillis());
		dest.writeInt(carreiraNum);
	}
	
	protected void readFromParcel(final Parcel in) {
		idRoute = in.readInt();
		rotaDesc = in.readString();
		horaSaida.setTimeInMillis(in.readLong());
		carreiraNum = in.readInt();
	}
}
