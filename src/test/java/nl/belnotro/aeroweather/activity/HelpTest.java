/*
 * Opens the Help screen and checks that its help_text view shows the help_text string resource.
 */
package nl.belnotro.aeroweather.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.belnotro.aeroweather.R;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void showsTheHelpText() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // Comparing with getString ties the check to the resource rather than to its wording.
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
    }
}
