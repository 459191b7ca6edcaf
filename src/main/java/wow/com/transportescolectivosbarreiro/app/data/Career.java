/*
 * A named item that owns a list of Route objects and carries them through a Parcel after the
 * fields the Item base class writes. addRoute stamps each route with this career's id as its
 * number before storing it, so all routes added here share that number.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Career extends Item {
    public static final Creator<Career> CREATOR = new Creator<Career>() {
        @Override
        public Career createFromParcel(Parcel in) {
            return new Career(in);
        }

        @Override
        public Career[] newArray(int size) {
            return new Career[size];
        }
    };
    private ArrayList<Route> routes;

    /**
     * Defaults to id -1 and an empty name, which the Parcel constructor then overwrites.
     */
    public Career() {
        this(-1, "");
    }

    public Career(int id, String name) {
        super(id, name);
        routes = new ArrayList<>();
    }

    public Career(Parcel in) {
        this();
        readFromParcel(in);
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public void addRoute(Route r) {
        r.setNumber(id);
        routes.add(r);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(routes);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Routes are read into the list made in the constructor, after the base fields, matching
        // the write order.
        in.readTypedList(routes, Route.CREATOR);
    }
}
