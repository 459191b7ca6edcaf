/*
 * Activity hosting the new-message screen: it inflates the inbox_new_message layout and calls
 * MainActivity's setToolBar with true.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.os.Bundle;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class NewMessage extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_new_message);
        setToolBar(true);
    }
}
