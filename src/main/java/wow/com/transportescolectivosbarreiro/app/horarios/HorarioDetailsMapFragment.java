/*
 * Reuses TrajectoDetailsMapFragment unchanged for the dual-pane timetable screen.
 */
package wow.com.transportescolectivosbarreiro.app.horarios;

import wow.com.transportescolectivosbarreiro.app.trajectos.TrajectoDetailsMapFragment;

public class HorarioDetailsMapFragment extends TrajectoDetailsMapFragment {
}
