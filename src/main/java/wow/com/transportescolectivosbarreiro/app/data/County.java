/*
 * A named item that keeps its localities, each a plain Item, in the order addLocality appends
 * them; the list starts empty and duplicates are kept.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import java.util.ArrayList;

public class County extends Item {
    private ArrayList<Item> localities;

    public County(int id, String name) {
        super(id, name);
        localities = new ArrayList<>();
    }

    public ArrayList<Item> getLocalities() {
        return localities;
    }

    public void addLocality(Item locality) {
        localities.add(locality);
    }
}
