/*
 * Robolectric tests of the main menu. They check that each button opens its screen on an empty
 * install, that start-up trims stored transports to max_transport_save and opens the running one,
 * and that the admin button asks for admin_password first. Activities are started through clicks,
 * and the intents they would launch are read back from the shadow.
 */
package cz.quanotix.bestcool;

import static cz.quanotix.bestcool.TestSupport.follow;
import static cz.quanotix.bestcool.TestSupport.message;
import static cz.quanotix.bestcool.TestSupport.shownAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.quanotix.bestcool.objects.StorageData;
import cz.quanotix.bestcool.objects.Transport;

import java.util.Date;

/**
 * Robolectric runs the activities on the JVM, so clicks, toasts and started intents can be
 * inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        TestSupport.freshInstall();
    }

    @After
    public void tearDown() {
        TestSupport.closeApp();
    }

    /**
     * Clicks the button and returns the class name of the activity it started. Reading the next
     * started activity takes that intent off Robolectric's queue, so the next call sees only the
     * next start.
     */
    private static String opened(MainMenu menu, int button) {
        menu.findViewById(button).performClick();
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void emptyInstallOpensEveryFeature() {
        MainMenu menu = TestSupport.startApp();
        // With no vehicle stored, every menu button must still lead to its screen.
        assertEquals(0, MainMenu.storageData.getVehicles().size());

        assertEquals(KontrolaTeplotNew.class.getName(), opened(menu, R.id.mm_teploty));
        assertEquals(ReportSetup.class.getName(), opened(menu, R.id.mm_report));
        assertEquals(DriverSettings.class.getName(), opened(menu, R.id.mm_ridic));
        assertEquals(AdminSetting.class.getName(), opened(menu, R.id.mm_admin));

        menu.findViewById(R.id.mm_preprava).performClick();
        TransportManagment start = follow(menu, TransportManagment.class);
        // The value -1 means no transport is running. The default -2 would show up only if the
        // extra were missing.
        assertEquals(-1, start.getIntent().getIntExtra("inTransport", -2));
        // The not-set text is shown because there is no vehicle to choose.
        assertEquals("Nenastaveno", TestSupport.text(start, R.id.sp_vozidlo));
    }

    @Test
    public void oldestTransportsAreDroppedAndTheRunningOneIsOpened() {
        StorageData data = new StorageData();
        for (String id : new String[]{"T1", "T2", "T3"}) {
            Transport transport = new Transport();
            transport.setTransportId(id);
            transport.setStartDate(new Date());
            data.getTransports().add(transport);
        }
        TestSupport.store(data);
        // Keeping only two transports drops the first one in the list, T1. That leaves T2 at index
        // 0, followed by T3, which is named as the running transport.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("max_transport_save", 2).putString("actual_transport", "T3").commit();

        MainMenu menu = TestSupport.startApp();
        assertEquals(2, MainMenu.storageData.getTransports().size());
        assertEquals("T2", MainMenu.storageData.getTransports().get(0).getTransportId());

        menu.findViewById(R.id.mm_preprava).performClick();
        TransportManagment end = follow(menu, TransportManagment.class);
        // Because a transport is running, the button opens the end screen: inTransport is 1 and
        // the screen shows T3.
        assertEquals(1, end.getIntent().getIntExtra("inTransport", -2));
        assertEquals("T3", TestSupport.text(end, R.id.kp_preprava));

        // Clearing the static and reloading from storage shows that the trim was saved, not only
        // applied in memory.
        MainMenu.storageData = null;
        new StorageManager(menu).loadStorageData();
        assertEquals(2, MainMenu.storageData.getTransports().size());
    }

    @Test
    public void adminSettingsAskForTheAdminPassword() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("admin_password", "4321").commit();
        MainMenu menu = TestSupport.startApp();

        menu.findViewById(R.id.mm_admin).performClick();
        AlertDialog ask = shownAlert();
        assertEquals("Zadejte heslo administrátora", message(ask));
        TestSupport.type(ask, "1111");
        TestSupport.press(ask, DialogInterface.BUTTON_POSITIVE);
        // Null means the wrong password started nothing; only a toast appears.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Nesprávné heslo", ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.mm_admin).performClick();
        ask = shownAlert();
        TestSupport.type(ask, "4321");
        TestSupport.press(ask, DialogInterface.BUTTON_POSITIVE);
        // The correct password opens AdminSetting.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AdminSetting.class.getName(), next.getComponent().getClassName());
    }
}
