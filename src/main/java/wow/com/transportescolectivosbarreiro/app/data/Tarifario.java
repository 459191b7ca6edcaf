package wow.com.transportescolectivosbarreiro.app.data;

/**
 * A fare: the label the spinner shows and the page that explains it.
 */
public class Tarifario {
    private String label;
    private String url;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return label;
    }
}
