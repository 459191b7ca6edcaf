/*
 * Shows the user_creation layout and nothing else; no extras from the starting intent are read.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.os.Bundle;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class UserCreation extends MainActivity {

    // ******************************************************
    // Lifecycle
    // ******************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_creation);
    }
}
