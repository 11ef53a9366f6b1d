package nl.belnotro.aeroweather;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void stationListScreenHoldsTheViewClassesThatItsScreenCasts() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.station_list_screen);
        assertTrue(activity.findViewById(R.id.station_list_listview) instanceof DragSortListView);
        assertTrue(activity.findViewById(R.id.menuOverflow) instanceof AppCompatImageView);
    }
}
