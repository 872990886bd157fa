/*
 * Checks that app data survives saving and reloading. StorageManager saves whatever
 * MainMenu.storageData holds, and loadStorageData puts it back there. Senzory keeps its list of
 * serial numbers in a file in the public Downloads directory. Each test first resets the shared
 * static state with TestSupport.freshInstall. The tests set the static field, save, clear it and
 * reload, so every assertion reads what came back from storage rather than the objects built in
 * the test.
 */
package cz.quanotix.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.location.Location;
import android.os.Environment;

import com.TZONE.Bluetooth.Temperature.Model.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cz.quanotix.bestcool.objects.ReportData;
import cz.quanotix.bestcool.objects.SensorReport;
import cz.quanotix.bestcool.objects.StorageData;
import cz.quanotix.bestcool.objects.TempRange;
import cz.quanotix.bestcool.objects.Transport;
import cz.quanotix.bestcool.objects.Vehicle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * The Robolectric application serves as the context for both StorageManager and Senzory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshInstall();
    }

    /**
     * Builds a Location with only its coordinates set, used to check that transport start and end
     * points survive saving.
     */
    private static Location place(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void everythingStoredSurvivesARestart() {
        StorageData data = new StorageData();
        Vehicle vehicle = new Vehicle();
        vehicle.setSpz("1AB2345");
        Sensor front = new Sensor("18050001");
        front.setName("Přední");
        front.setTempRange("Chlad");
        front.setPassword("123456");
        vehicle.getSensors().add(front);
        // The second sensor gets no range, and after reloading its range reads "none".
        vehicle.getSensors().add(new Sensor("18050002"));
        data.getVehicles().add(vehicle);
        TempRange range = new TempRange();
        range.setName("Chlad");
        range.setDownLimit(2);
        range.setUpLimit(8);
        data.getTempRanges().add(range);

        Transport transport = new Transport();
        transport.setTransportId("T-100");
        transport.setStartDate(new Date(1000000));
        transport.setEndDate(new Date(2000000));
        transport.setStartLocation(place(49.1951, 16.6068));
        transport.setEndLocation(place(50.0755, 14.4378));
        transport.setStartLocationName("Brno");
        transport.setEndLocationName("Praha");
        // A Device from the TZONE library is turned into ReportData; its UTCTime comes back as the
        // record's RecordTime.
        Device device = new Device();
        device.UTCTime = new Date(1500000);
        device.Temperature = 4.5;
        Report report = new Report();
        report.Data.add(new ReportData(device));
        // Only MinTemp is set here, so the MaxTemp of -1000 checked below is what a new Report
        // holds, kept through the save.
        report.MinTemp = 4.5;
        SensorReport sensorReport = new SensorReport();
        sensorReport.setSensor(front);
        sensorReport.setReport(report);
        sensorReport.setSuccessful(true);
        transport.getReports().add(sensorReport);
        data.getTransports().add(transport);

        // save reads the static field, so it is set first; clearing it before loading makes the
        // assertions depend on the stored copy.
        MainMenu.storageData = data;
        new StorageManager(context).save();
        MainMenu.storageData = null;
        new StorageManager(context).loadStorageData();

        Vehicle loaded = MainMenu.storageData.getVehicles().get(0);
        assertEquals("1AB2345", loaded.getSpz());
        assertEquals(2, loaded.getSensors().size());
        assertEquals("Chlad", loaded.getSensors().get(0).getTempRange());
        assertEquals("123456", loaded.getSensors().get(0).getPassword());
        assertEquals("none", loaded.getSensors().get(1).getTempRange());
        assertEquals(8, MainMenu.storageData.getTempRanges().get(0).getUpLimit(), 0);

        Transport loadedTransport = MainMenu.storageData.getTransports().get(0);
        assertEquals(new Date(2000000), loadedTransport.getEndDate());
        // Coordinates are doubles, so they are compared within 1e-9.
        assertEquals(49.1951, loadedTransport.getStartLocation().getLatitude(), 1e-9);
        assertEquals(16.6068, loadedTransport.getStartLocation().getLongitude(), 1e-9);
        assertEquals(14.4378, loadedTransport.getEndLocation().getLongitude(), 1e-9);
        assertEquals("Praha", loadedTransport.getEndLocationName());
        Report loadedReport = loadedTransport.getReports().get(0).getReport();
        assertEquals(4.5, loadedReport.MinTemp, 0);
        assertEquals(new Date(1500000), loadedReport.Data.get(0).RecordTime);
        assertEquals(-1000, loadedReport.MaxTemp, 0);
    }

    @Test
    public void sensorRegisterIsKeptInExternalStorage() {
        // Senzory needs external storage mounted and the Downloads directory present before it can
        // write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        Senzory senzory = new Senzory(context);
        senzory.add("18050001");
        senzory.add("18050002");
        // Removing index 0 drops the first serial added, leaving 18050002.
        senzory.remove(0);

        // A new instance reads the file back, so its single entry shows that the removal was
        // saved.
        Senzory again = new Senzory(context);
        assertEquals(1, again.count());
        assertEquals("18050002", again.get(0).getSN());
        assertEquals(Arrays.asList("18050002"), again.getSensors().getSerials());
    }

    @Test
    public void sensorRegisterTellsAFailedSaveAndSkipsAForeignFile() throws Exception {
        // On read-only external storage, add reports the failed save by returning false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(new Senzory(context).add("18050001"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // A file with the register's name that holds a map instead of the register's data loads as
        // an empty register, with a count of 0.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(downloads, "int_object_saved.dat")))) {
            out.writeObject(new HashMap<String, String>());
        }
        assertEquals(0, new Senzory(context).count());
    }
}
