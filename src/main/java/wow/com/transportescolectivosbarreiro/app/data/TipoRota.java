/*
 * Holds one route variant of a schedule: an integer kind, a route string and a list of Hora
 * entries, and moves them across Parcel boundaries. The kind is compared with the ORIGEM and
 * DESTINO constants of HorarioDetailsHorarioFragment to pick a localized label and an icon. Any
 * other value falls to the circulation case. Parceling writes kind, route, then the typed list,
 * and readFromParcel reads them back in that same order.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.horarios.HorarioDetailsHorarioFragment;

public class TipoRota implements Parcelable {

    private int tipo = 0;
    private String route = "";
    private ArrayList<Hora> horas;

    public TipoRota(Parcel in) {
        // Chaining to this() creates horas before readFromParcel runs, because readTypedList fills
        // an existing list rather than allocating one.
        this();
        readFromParcel(in);
    }

    public TipoRota(int tipo) {
        this();
        this.tipo = tipo;
    }

    public TipoRota() {
        horas = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public ArrayList<Hora> getHoras() {
        return horas;
    }

    public void setHoras(ArrayList<Hora> horas) {
        this.horas = horas;
    }

    /**
     * Resolves the label through the given Context. A tipo matching neither constant gets the
     * circulation string.
     */
    public String getName(Context context) {
        if (tipo == HorarioDetailsHorarioFragment.ORIGEM) {
            return context.getString(R.string.origin_barreiro);
        } else if (tipo == HorarioDetailsHorarioFragment.DESTINO) {
            return context.getString(R.string.destination_barreiro);
        } else {
            return context.getString(R.string.circulation);
        }
    }

    /**
     * Uses the same three-way choice as getName, so the label and icon always agree for a given
     * tipo.
     */
    public int getIcon() {
        if (tipo == HorarioDetailsHorarioFragment.ORIGEM) {
            return R.drawable.ic_origem;
        } else if (tipo == HorarioDetailsHorarioFragment.DESTINO) {
            return R.drawable.ic_destino;
        } else {
            return R.drawable.ic_circulacao;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here is the wire format; readFromParcel must read int, string, then
        // typed list in exactly this sequence.
        out.writeInt(tipo);
        out.writeString(route);
        out.writeTypedList(horas);
    }

    public static final Parcelable.Creator<TipoRota> CREATOR = new Parcelable.Creator<TipoRota>() {
        public TipoRota createFromParcel(Parcel in) {
            return new TipoRota(in);
        }

        public TipoRota[] newArray(int size) {
            return new TipoRota[size];
        }
    };

    protected void readFromParcel(Parcel in) {
        tipo = in.readInt();
        route = in.readString();
        // Hora.CREATOR rebuilds each element into the list created by the constructor.
        in.readTypedList(horas, Hora.CREATOR);
    }
}
