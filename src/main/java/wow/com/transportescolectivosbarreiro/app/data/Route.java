/*
 * A named item describing one route with a number, a type id, a classification value and a
 * separate route id, written to a Parcel after the Item base fields. Career.addRoute sets the
 * number to the owning career's id when the route is added.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Route extends Item {
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
    private int number;
    private int tipoRotaId;
    private int classificacaoRota;
    private int rotaId;

    /**
     * Sets id -1 and an empty name through Item, then number 0, type 0, classification 0 and
     * rotaId -1. The two-argument constructor leaves all four ints at 0, rotaId included.
     */
    public Route() {
        this(-1, "");
        number = 0;
        tipoRotaId = 0;
        classificacaoRota = 0;
        rotaId = -1;
    }

    public Route(int id, String name) {
        super(id, name);
    }

    public Route(Parcel in) {
        this();
        readFromParcel(in);
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTipoRotaId() {
        return tipoRotaId;
    }

    public void setTipoRotaId(int tipoRotaId) {
        this.tipoRotaId = tipoRotaId;
    }

    /**
     * Only a classification of exactly 1 counts as standard; the default 0 and every other value
     * do not.
     */
    public boolean isStandard() {
        return classificacaoRota == 1;
    }

    public void setClassificacaoRota(int classificacaoRota) {
        this.classificacaoRota = classificacaoRota;
    }

    public int getRotaId() {
        return rotaId;
    }

    public void setRotaId(int rotaId) {
        this.rotaId = rotaId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(number);
        out.writeInt(tipoRotaId);
        out.writeInt(classificacaoRota);
        out.writeInt(rotaId);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Base fields come first, then the four ints in the order writeToParcel wrote them.
        super.readFromParcel(in);
        number = in.readInt();
        tipoRotaId = in.readInt();
        classificacaoRota = in.readInt();
        rotaId = in.readInt();
    }
}
