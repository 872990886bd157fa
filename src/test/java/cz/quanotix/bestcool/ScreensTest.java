/*
 * Robolectric tests that drive the admin and driver screens through clicks and typed text. After
 * an action they check the screens, and often what was saved, by setting MainMenu.storageData to
 * null and reloading it through StorageManager. They cover building a vehicle from scanned
 * sensors, plate clashes, defining and assigning temperature ranges, choosing a printer from
 * paired devices, opening sensor settings, starting a report for a finished transport, and
 * refusing bad input. The tests expect storeVehicle to store vehicle 1AB2345, whose sensors have
 * password 123456, from SN, name and range triples.
 */
package cz.quanotix.bestcool;

import static cz.quanotix.bestcool.TestSupport.follow;
import static cz.quanotix.bestcool.TestSupport.inRange;
import static cz.quanotix.bestcool.TestSupport.message;
import static cz.quanotix.bestcool.TestSupport.pick;
import static cz.quanotix.bestcool.TestSupport.prefs;
import static cz.quanotix.bestcool.TestSupport.returnResult;
import static cz.quanotix.bestcool.TestSupport.shownAlert;
import static cz.quanotix.bestcool.TestSupport.text;
import static cz.quanotix.bestcool.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.quanotix.bestcool.objects.ReportCommander;
import cz.quanotix.bestcool.objects.StorageData;
import cz.quanotix.bestcool.objects.Transport;
import cz.quanotix.bestcool.objects.Vehicle;

import java.util.Collections;
import java.util.Date;

/**
 * Robolectric runs the activities on the JVM, so started intents, alerts and toasts can be read
 * back after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // Every test starts from a fresh install; MainMenuTest relies on this to find no stored
        // vehicle.
        TestSupport.freshInstall();
    }

    @After
    public void tearDown() {
        TestSupport.closeApp();
    }

    /**
     * Adds one sensor to the vehicle being edited. It opens the scan screen, waits until both
     * sensors in range are listed, and picks the one at the given row. It then answers the
     * password prompt with 12345 followed by the row (123450 for row 0) and hands the pick back to
     * EditVeh as an activity result.
     */
    private static void addScannedSensor(EditVeh edit, int row) {
        edit.EVEHPridatSenzor(null);
        PickupNewSensor pickup = follow(edit, PickupNewSensor.class);
        ListView list = (ListView) pickup.findViewById(R.id.pns_list);
        // The list fills while the scan finds sensors, so the test waits for both rows before
        // picking by index.
        TestSupport.waitFor("both sensors", () -> list.getAdapter().getCount() == 2);
        pick(list, row);
        AlertDialog password = shownAlert();
        TestSupport.type(password, "12345" + row);
        TestSupport.press(password, DialogInterface.BUTTON_POSITIVE);
        returnResult(edit, pickup);
    }

    @Test
    public void vehicleIsDefinedWithTwoSensorsPickedFromAScan() {
        inRange("AA:00:00:00:00:01", "18050001", "Přední", 4.5);
        inRange("AA:00:00:00:00:02", "18050002", "Zadní", 5.5);
        AdminSetting admin = follow(TestSupport.startApp(), AdminSetting.class, R.id.mm_admin);
        admin.ASDefineVehicle(null);
        DefineVehicles vehicles = follow(admin, DefineVehicles.class);
        vehicles.DVNew(null);
        EditVeh edit = follow(vehicles, EditVeh.class);
        type(edit, R.id.eveh_rz, "2BC6789");
        addScannedSensor(edit, 0);
        addScannedSensor(edit, 1);
        // The second sensor shows its position and the name read from the sensor.
        assertEquals("2. Zadní", text(edit, R.id.eveh_name_2));
        edit.EVEHSave(null);

        MainMenu.storageData = null;
        new StorageManager(edit).loadStorageData();
        Vehicle vehicle = MainMenu.storageData.getVehicles().get(0);
        assertEquals("2BC6789", vehicle.getSpz());
        assertEquals("18050001", vehicle.getSensors().get(0).getSN());
        assertEquals("Přední", vehicle.getSensors().get(0).getName());
        // The password typed for row 0 is saved with that sensor, and 123451 is saved with row 1.
        assertEquals("123450", vehicle.getSensors().get(0).getPassword());
        assertEquals("18050002", vehicle.getSensors().get(1).getSN());
        assertEquals("123451", vehicle.getSensors().get(1).getPassword());
    }

    @Test
    public void renamingAnotherVehicleKeepsTheChosenOneAndATakenPlateIsRefused() {
        // Vehicle 0 is 1AB2345 from storeVehicle. Vehicle 2BC6789 is added after it as index 1 and
        // stored, so the list has two rows.
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"});
        new StorageManager(RuntimeEnvironment.getApplication()).loadStorageData();
        Vehicle other = new Vehicle();
        other.setSpz("2BC6789");
        other.setLastModification(new Date());
        MainMenu.storageData.getVehicles().add(other);
        TestSupport.store(MainMenu.storageData);

        AdminSetting admin = follow(TestSupport.startApp(), AdminSetting.class, R.id.mm_admin);
        admin.ASDefineVehicle(null);
        DefineVehicles vehicles = follow(admin, DefineVehicles.class);
        // Row 1 opens the other vehicle, 2BC6789, for editing.
        pick((ListView) vehicles.findViewById(R.id.adevo_list), 1);
        EditVeh edit = follow(vehicles, EditVeh.class);
        // Renaming it to the plate vehicle 0 already uses is refused with a toast, and nothing is
        // saved.
        type(edit, R.id.eveh_rz, "1AB2345");
        edit.EVEHSave(null);
        assertEquals("Vozidlo s tímto názvem již existuje. Tento název nelze použít", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.eveh_rz, "3CD4567");
        edit.EVEHSave(null);
        // After the rename to 3CD4567, actual_vehicle still names 1AB2345, because a different
        // vehicle was changed.
        assertEquals("1AB2345", prefs().getString("actual_vehicle", null));

        MainMenu.storageData = null;
        new StorageManager(edit).loadStorageData();
        // The stored order is unchanged; the edited vehicle stays at index 1 under its new plate.
        assertEquals("1AB2345", MainMenu.storageData.getVehicles().get(0).getSpz());
        assertEquals("3CD4567", MainMenu.storageData.getVehicles().get(1).getSpz());
    }

    @Test
    public void rangeIsCreatedEditedAndAssignedToASensor() {
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"});
        // This permission lets the driver screen open range definitions, which is otherwise an
        // admin task.
        prefs().edit().putBoolean("driver_perm_tempranges", true).commit();
        DriverSettings settings = follow(TestSupport.startApp(), DriverSettings.class, R.id.mm_ridic);
        // A sensor stored with range none is shown with the no-limit label.
        assertEquals("    Bez limitu", text(settings, R.id.dset_b_temp1));
        DefineTemRanges ranges = follow(settings, DefineTemRanges.class, R.id.dset_define_tempranges);
        ranges.DTRAdd(null);
        DefiniceTeplotnihoRezimu create = follow(ranges, DefiniceTeplotnihoRezimu.class);
        type(create, R.id.dftr_name, "Mráz");
        type(create, R.id.dftr_down, "-25");
        type(create, R.id.dftr_up, "-15");
        create.DFTRSave(null);

        // Row 1 is the range just created, since the list now also holds one range at row 0.
        pick((ListView) ranges.findViewById(R.id.avtr_list), 1);
        DefiniceTeplotnihoRezimu edit = follow(ranges, DefiniceTeplotnihoRezimu.class);
        // Limits come back as doubles, so a typed -25 reads -25.0.
        assertEquals("-25.0", text(edit, R.id.dftr_down));
        type(edit, R.id.dftr_up, "-18");
        edit.DFTRSave(null);
        // Editing replaced the range instead of adding one, so the count is two, not three.
        assertEquals(2, MainMenu.storageData.getTempRanges().size());

        settings.DSChangeTempRange1(null);
        PickupTempRange pickup = follow(settings, PickupTempRange.class);
        // Picking Mráz for sensor 1 shows its name and then its limits as lower, upper, with the
        // edited upper limit.
        pick((ListView) pickup.findViewById(R.id.vtr_list), 1);
        returnResult(settings, pickup);
        assertEquals("    Mráz", text(settings, R.id.dset_b_temp1));
        assertEquals("    -25.0, -18.0", text(settings, R.id.dset_c_temp1));

        MainMenu.storageData = null;
        new StorageManager(settings).loadStorageData();
        // The saved sensor holds the range name, and the stored range keeps the edited upper limit
        // of -18.
        assertEquals("Mráz", MainMenu.storageData.getVehicles().get(0).getSensors().get(0).getTempRange());
        assertEquals(-18, MainMenu.storageData.getTempRanges().get(1).getUpLimit(), 0);
    }

    @Test
    public void printerIsChosenFromThePairedDevices() {
        // The bonded-device list can be read only with BLUETOOTH_CONNECT granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Tiskárna BT");
        // The single paired device becomes row 0 of the printer list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        DriverSettings settings = follow(TestSupport.startApp(), DriverSettings.class, R.id.mm_ridic);

        // Runs twice. The first pick starts from the not-set state. The second run shows the
        // printer as name (MAC), and picking it again must not add a second entry to the printer
        // list.
        for (int i = 0; i < 2; i++) {
            settings.DSPrinterSetting(null);
            PrinterSet printers = follow(settings, PrinterSet.class);
            assertEquals(i == 0 ? "Nenastaveno" : "Tiskárna BT (00:11:22:33:44:55)", text(printers, R.id.prns_actual));
            pick((ListView) printers.findViewById(R.id.prns_list), 0);
        }
        assertEquals("00:11:22:33:44:55", prefs().getString("actual_printer", null));
        // One entry after two picks of the same device.
        assertEquals(1, MainMenu.storageData.getPrinters().size());
        assertEquals("Tiskárna BT", MainMenu.storageData.getPrinters().get(0).getName());
    }

    @Test
    public void driverOpensSensorSettingsWhenAllowed() {
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"});
        // This permission lets the driver open sensor settings from the driver screen.
        prefs().edit().putBoolean("driver_perm_sensorset", true).commit();
        DriverSettings settings = follow(TestSupport.startApp(), DriverSettings.class, R.id.mm_ridic);
        PickupSensor pickup = follow(settings, PickupSensor.class, R.id.dset_define_sensors);
        pick((ListView) pickup.findViewById(R.id.vc_list), 0);
        android.content.Intent next = shadowOf(pickup).getNextStartedActivity();
        assertEquals(SensorSetting.class.getName(), next.getComponent().getClassName());
        // The picked sensor's SN and stored password are passed to SensorSetting as extras.
        assertEquals("18050001", next.getStringExtra("sn"));
        assertEquals("123456", next.getStringExtra("password"));
    }

    /**
     * Builds a transport of vehicle 1AB2345; a null end marks one that is still running.
     */
    private static Transport transport(String id, Date start, Date end) {
        Transport transport = new Transport();
        transport.setTransportId(id);
        transport.setVehicle("1AB2345");
        transport.setStartDate(start);
        transport.setEndDate(end);
        return transport;
    }

    @Test
    public void reportSetupStartsTheReportForAFinishedTransport() throws Exception {
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"}, new String[]{"18050002", "Zadní", "none"});
        new StorageManager(RuntimeEnvironment.getApplication()).loadStorageData();
        StorageData data = MainMenu.storageData;
        java.text.DateFormat format = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        data.getTransports().add(transport("T-7", format.parse("01.03.2026 08:00:00"), format.parse("01.03.2026 14:30:00")));
        // T-8 has no end, so ReportSetup lists only T-7.
        data.getTransports().add(transport("T-8", format.parse("02.03.2026 08:00:00"), null));
        TestSupport.store(data);

        ReportSetup setup = follow(TestSupport.startApp(), ReportSetup.class, R.id.mm_report);
        ListView list = (ListView) setup.findViewById(R.id.rs_list);
        assertEquals(1, list.getAdapter().getCount());
        pick(list, 0);
        // Picking T-7 fills the To field with its end time in day.month.year hours:minutes:seconds
        // form.
        assertEquals("01.03.2026 14:30:00", text(setup, R.id.rs_to));
        type(setup, R.id.rs_interval, "30");
        setup.RSCreate(null);

        assertEquals(CreateReport.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        // RSCreate leaves the request in the static StorageManager.reportCommander, where the
        // started CreateReport can read it.
        ReportCommander commander = StorageManager.reportCommander;
        assertEquals("T-7", commander.getTransportId());
        assertEquals(format.parse("01.03.2026 08:00:00"), commander.getFrom());
        assertEquals(format.parse("01.03.2026 14:30:00"), commander.getTo());
        assertEquals(30, commander.getInterval());
        // One InputReportData for each sensor of the vehicle, in sensor order, carrying its name,
        // SN and password.
        assertEquals(2, commander.getInputReportData().size());
        assertEquals("18050002", commander.getInputReportData().get(1).getSn());
        assertEquals("Zadní", commander.getInputReportData().get(1).getName());
        assertEquals("123456", commander.getInputReportData().get(1).getHeslo());
    }

    @Test
    public void badInputIsRefused() {
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"});
        MainMenu menu = TestSupport.startApp();
        AdminSetting admin = follow(menu, AdminSetting.class, R.id.mm_admin);
        admin.ADDefineTempRanges(null);
        DefineTemRanges ranges = follow(admin, DefineTemRanges.class);
        ranges.DTRAdd(null);
        DefiniceTeplotnihoRezimu create = follow(ranges, DefiniceTeplotnihoRezimu.class);
        // Saving checks the empty name first, then a name already in use (Chlad), then limits that
        // do not parse as numbers. Each failure shows an alert and stores nothing.
        type(create, R.id.dftr_down, "2");
        type(create, R.id.dftr_up, "8");
        create.DFTRSave(null);
        assertEquals("Název teplotního režimu nesmí být prázdný", message(shownAlert()));
        type(create, R.id.dftr_name, "Chlad");
        create.DFTRSave(null);
        assertEquals("Teplotní režim s tímto názvem již existuje. Tento název nelze použít", message(shownAlert()));
        type(create, R.id.dftr_name, "Teplo");
        type(create, R.id.dftr_up, "osm");
        create.DFTRSave(null);
        assertEquals("Dolní i horní limit musí být číslo", message(shownAlert()));
        // Only the range that already existed is stored after the three refused saves.
        assertEquals(1, MainMenu.storageData.getTempRanges().size());

        ReportSetup setup = follow(menu, ReportSetup.class, R.id.mm_report);
        // A date without the time and without two-digit day and month is refused with a toast.
        type(setup, R.id.rs_from, "1.3.2026");
        type(setup, R.id.rs_to, "01.03.2026 14:00:00");
        type(setup, R.id.rs_interval, "30");
        setup.RSCreate(null);
        assertEquals("Zadejte správný tvar datumu", ShadowToast.getTextOfLatestToast());
        type(setup, R.id.rs_from, "01.03.2026 08:00:00");
        // An interval of 0 minutes is refused even though the dates are now valid.
        type(setup, R.id.rs_interval, "0");
        setup.RSCreate(null);
        assertEquals("Zadejte interval v minutách", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt started CreateReport.
        assertNull(shadowOf(setup).getNextStartedActivity());
    }
}
