package wow.com.transportescolectivosbarreiro.app.data;

/**
 * A row of the side menu: the id of the screen it opens, its icon and its label.
 */
public class MenuItem {
    private int id;
    private int icon;
    private int label;
    private boolean selected;

    public MenuItem(int id, int icon, int label) {
        this.id = id;
        this.icon = icon;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
