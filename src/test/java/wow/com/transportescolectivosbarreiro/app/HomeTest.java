package wow.com.transportescolectivosbarreiro.app;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wow.com.transportescolectivosbarreiro.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showsMenu() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.home_menu);
        assertEquals(10, menu.getAdapter().getItemCount());
    }
}
