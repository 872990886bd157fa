/*
 * Drives the app's sensor screens under Robolectric, starting from MainMenu with a vehicle stored
 * through TestSupport and sensors registered in SensorsInRange.sensors. Each test moves between
 * screens by taking the intent the last screen started and launching it. It then polls the main
 * looper with waitFor until readings reach MainMenu.storageData or the views. Static state is
 * shared across tests, so setUp must reset it before each test and tearDown must destroy every
 * opened activity after it. The tests cover the temperature grid, the vehicle check, Bluetooth
 * enabling, sensor settings and a rejected password.
 */
package cz.quanotix.bestcool;

import static cz.quanotix.bestcool.TestSupport.follow;
import static cz.quanotix.bestcool.TestSupport.inRange;
import static cz.quanotix.bestcool.TestSupport.text;
import static cz.quanotix.bestcool.TestSupport.type;
import static cz.quanotix.bestcool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SensorsInRange;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    /**
     * Storage, the report commander and the in-range sensor list are static, so each test first
     * clears what the previous one left.
     */
    @Before
    public void setUp() {
        TestSupport.freshInstall();
    }

    /**
     * Destroying the opened screens stops their scanning before the next test clears the in-range
     * list.
     */
    @After
    public void tearDown() {
        TestSupport.closeApp();
    }

    /** The drawable a tile's background was made from. */
    private static int tileColour(View tile) {
        // Robolectric's shadow records the resource id the background drawable was created from,
        // so colours are compared as R.drawable ids.
        return shadowOf(tile.findViewById(R.id.mini_tile).getBackground()).getCreatedFromResId();
    }

    @Test
    public void temperatureGridColoursEachSensorByItsRange() {
        // Sensor 18050003 names a range "Smazaný" that storeVehicle does not create, and 18050004
        // is never put in range, so the four tiles cover four distinct states.
        TestSupport.storeVehicle(new String[]{"18050001", "?", "Chlad"}, new String[]{"18050002", "?", "Chlad"},
                new String[]{"18050003", "?", "Smazaný"}, new String[]{"18050004", "Zadní", "Chlad"});
        // With a warning level of 20, the first sensor's battery of 15 is below it and shows the
        // battery icon; the second sensor, given no battery here, shows none.
        TestSupport.prefs().edit().putInt("baterry_warn_level", 20).commit();
        inRange("AA:00:00:00:00:01", "18050001", "Přední", 8.0).battery = 15;
        inRange("AA:00:00:00:00:02", "18050002", "Střed", 12.5);
        inRange("AA:00:00:00:00:03", "18050003", "Dveře", 3.0);

        MainMenu menu = TestSupport.startApp();
        menu.findViewById(R.id.mm_teploty).performClick();
        KontrolaTeplotNew grid = follow(menu, KontrolaTeplotNew.class);
        // The third sensor is stored with the name "?", so seeing "Dveře" there means the scan has
        // written its readings into MainMenu.storageData.
        waitFor("readings", () -> MainMenu.storageData.getVehicles().get(0).getSensors().get(2).getName().equals("Dveře"));

        GridView gridView = (GridView) grid.findViewById(R.id.ktouttransport_grid);
        View[] tiles = new View[4];
        for (int i = 0; i < 4; i++) {
            tiles[i] = gridView.getAdapter().getView(i, null, gridView);
        }
        assertEquals("Přední", ((TextView) tiles[0].findViewById(R.id.tile_name)).getText().toString());
        assertEquals("8.0 °C", ((TextView) tiles[0].findViewById(R.id.tile_temp)).getText().toString());
        assertEquals("2.0 °C - 8.0 °C", ((TextView) tiles[0].findViewById(R.id.tile_temprange)).getText().toString());
        // 8.0 inside the 2 to 8 range of "Chlad" is green, including the upper bound; 12.5 above
        // it is red; the sensor with an unknown range is blue; the sensor out of reach is grey.
        assertEquals(R.drawable.gridtile_green, tileColour(tiles[0]));
        assertEquals(R.drawable.gridtile_red, tileColour(tiles[1]));
        assertEquals(R.drawable.gridtile_blue, tileColour(tiles[2]));
        assertEquals(R.drawable.gridtile_grey, tileColour(tiles[3]));
        assertEquals(View.VISIBLE, tiles[0].findViewById(R.id.tile_baterry).getVisibility());
        assertEquals(View.GONE, tiles[1].findViewById(R.id.tile_baterry).getVisibility());
        // Passing tile 0 as the convert view checks that the adapter resets the range text, colour
        // and battery icon rather than keeping tile 0's green colour and visible icon.
        View recycled = gridView.getAdapter().getView(2, tiles[0], gridView);
        assertEquals("Dveře", ((TextView) recycled.findViewById(R.id.tile_name)).getText().toString());
        assertEquals("", ((TextView) recycled.findViewById(R.id.tile_temprange)).getText().toString());
        assertEquals(R.drawable.gridtile_blue, tileColour(recycled));
        assertEquals(View.GONE, recycled.findViewById(R.id.tile_baterry).getVisibility());

        // Dropping the in-memory data and reloading through StorageManager shows that the scanned
        // name, temperature and MAC were saved, not only held in memory.
        MainMenu.storageData = null;
        new StorageManager(grid).loadStorageData();
        Sensor saved = MainMenu.storageData.getVehicles().get(0).getSensors().get(1);
        assertEquals("Střed", saved.getName());
        assertEquals(12.5, saved.getTemperature(), 0);
        assertEquals("AA:00:00:00:00:02", saved.getMAC());
    }

    @Test
    public void vehicleCheckWaitsForEachSensorThenShowsItsReadings() {
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"}, new String[]{"18050002", "Zadní", "none"});
        DriverSettings settings = follow(TestSupport.startApp(), DriverSettings.class, R.id.mm_ridic);
        // The click handler is called directly with null instead of tapping a button.
        settings.DSControlVehicle(null);
        KontrolaVozidla check = follow(settings, KontrolaVozidla.class);
        assertEquals("1AB2345", text(check, R.id.kovo_spz));
        // Before any sensor is in range, each row shows its position and the serial number it
        // waits for.
        assertEquals("1. Čekání na čidlo 18050001", text(check, R.id.kovo_A1));

        // The sensor enters range only after the screen is open, so the row must update while the
        // screen runs.
        inRange("AA:00:00:00:00:01", "18050001", "Přední", 4.5).battery = 87;
        waitFor("the first sensor", () -> text(check, R.id.kovo_A1).equals("1. Přední, 18050001"));
        // The reading line joins the temperature, the humidity of 45.5 that inRange sets and the
        // battery of 87.
        assertEquals("    4.5°C, 45.5%rh, 87%", text(check, R.id.kovo_C1));
        // The time line is four spaces, then HH:mm:ss dd.MM.yyyy.
        assertTrue(text(check, R.id.kovo_B1).matches(" {4}\\d\\d:\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.\\d{4}"));
        assertEquals("2. Čekání na čidlo 18050002", text(check, R.id.kovo_A2));
    }

    @Test
    public void bluetoothSwitchedOnWhenAskedIsUsedAndARefusalIsNotAskedAgain() {
        TestSupport.storeVehicle(new String[]{"18050001", "?", "none"});
        inRange("AA:00:00:00:00:01", "18050001", "Přední", 4.5);
        // With the adapter off, opening the grid must start the system request to enable
        // Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainMenu menu = TestSupport.startApp();
        KontrolaTeplotNew grid = follow(menu, KontrolaTeplotNew.class, R.id.mm_teploty);
        Intent ask = shadowOf(grid).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The adapter is switched on before RESULT_OK is delivered, and the wait below proves that
        // readings then arrive.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(grid).receiveResult(ask, Activity.RESULT_OK, null);
        waitFor("readings", () -> MainMenu.storageData.getVehicles().get(0).getSensors().get(0).getName().equals("Přední"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DriverSettings settings = follow(menu, DriverSettings.class, R.id.mm_ridic);
        settings.DSControlVehicle(null);
        KontrolaVozidla check = follow(settings, KontrolaVozidla.class);
        // Refusing with RESULT_CANCELED must not make the check screen ask again, so no further
        // activity is started.
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    /**
     * Reaches the sensor settings screen through the admin menu and the sensor definition action,
     * then taps the first row of the pick list.
     */
    private static SensorSetting openSensorSetting() {
        AdminSetting admin = follow(TestSupport.startApp(), AdminSetting.class, R.id.mm_admin);
        admin.ASDefineSensor(null);
        PickupSensor pickup = follow(admin, PickupSensor.class);
        TestSupport.pick((ListView) pickup.findViewById(R.id.vc_list), 0);
        return follow(pickup, SensorSetting.class);
    }

    @Test
    public void sensorSettingsAreReadCheckedAndWritten() {
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"});
        SensorsInRange.Sensor sensor = inRange("AA:00:00:00:00:01", "18050001", "Přední", 4.5);
        SensorSetting screen = openSensorSetting();
        waitFor("the settings", () -> text(screen, R.id.kc_nazev).equals("Přední"));
        // These values are read from the in-range sensor once its name appears.
        assertEquals("-20.0", text(screen, R.id.kc_rozsah_min));
        assertEquals("60.0", text(screen, R.id.kc_rozsah_max));
        assertEquals("600", text(screen, R.id.kc_log_v));

        // With no password typed, a minimum of 9 above a maximum of 5 brings the PS61 alert.
        type(screen, R.id.kc_rozsah_min, "9");
        type(screen, R.id.kc_rozsah_max, "5");
        screen.kcSave(null);
        assertEquals(screen.getString(R.string.PS61), TestSupport.message(TestSupport.shownAlert()));
        // With the bad range still typed, a password containing a letter brings PS59 instead; the
        // high limit stays 60, so nothing was written.
        type(screen, R.id.kc_heslo, "12a456");
        screen.kcSave(null);
        assertEquals(screen.getString(R.string.PS59), TestSupport.message(TestSupport.shownAlert()));
        assertEquals(60, sensor.ht, 0);

        type(screen, R.id.kc_heslo, "654321");
        type(screen, R.id.kc_nazev, "Chladák");
        type(screen, R.id.kc_rozsah_min, "0");
        type(screen, R.id.kc_rozsah_max, "9.5");
        type(screen, R.id.kc_log_v, "300");
        // A failed write ends with the PS63 alert, and the wait polls the save button until it is
        // enabled again.
        sensor.writeFails = true;
        screen.kcSave(null);
        waitFor("the failure", () -> screen.findViewById(R.id.kc_save).isEnabled());
        assertEquals(screen.getString(R.string.PS63), TestSupport.message(TestSupport.shownAlert()));
        sensor.writeFails = false;
        screen.kcSave(null);
        // On success every typed field reaches the sensor: name, limits 0 and 9.5, interval 300,
        // and the typed password as its new token, followed by PS64.
        waitFor("the write", () -> sensor.ht == 9.5);
        assertEquals("Chladák", sensor.name);
        assertEquals(0, sensor.lt, 0);
        assertEquals(300, sensor.saveInterval);
        assertEquals("654321", sensor.token);
        assertEquals(screen.getString(R.string.PS64), TestSupport.message(TestSupport.shownAlert()));
    }

    @Test
    public void wrongPasswordNeverReachesTheSettings() throws InterruptedException {
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"});
        // The token 000000 differs from the password 123456 that storeVehicle stores, so the
        // connection is never accepted.
        inRange("AA:00:00:00:00:01", "18050001", "Přední", 4.5).token = "000000";
        SensorSetting screen = openSensorSetting();
        // About a second of idling lets the connection attempts run while the progress dialog
        // stays up.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.PS53), shadowOf(connecting).getMessage().toString());
        // The fields stay empty because no settings were read.
        assertEquals("", text(screen, R.id.kc_nazev));
        assertEquals("", text(screen, R.id.kc_rozsah_max));

        // Cancelling the connecting dialog shows the PS47 toast and finishes the screen.
        connecting.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.PS47), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
