/*
 * Six distinct int codes, 0 through 5, that name the states a list row can be in.
 */
package wow.com.transportescolectivosbarreiro.common.utils;

public class RecyclerViewMode {

    public final static int MODE_DATA = 0;
    public final static int MODE_LOADING = 1;
    public final static int MODE_ERROR = 2;
    public final static int MODE_EMPTY = 3;
    public final static int MODE_HEADER_VIEW = 4;
    public final static int MODE_FOOTER_VIEW = 5;
}
