package cz.quanotix.bestcool;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void transportButtonOpensNewTransportOnEmptyInstall() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((Button) menu.findViewById(R.id.mm_preprava)).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TransportManagment.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("inTransport", -2));
    }
}
