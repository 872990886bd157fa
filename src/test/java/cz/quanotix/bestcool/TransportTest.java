/*
 * Robolectric tests that drive the transport screens the way a user would: starting a transport,
 * ending it, starting the next one "as before", filling the id from a barcode scan and refusing to
 * start without what is needed. setUp stores one vehicle and a driver name and turns GPS on. fix()
 * then stands in for the phone's position. PlaceNames answers every geocoder lookup with one of
 * two addresses. Each test checks the outcome in the preference keys actual_transport and
 * last_transport and in MainMenu.storageData, so every screen must be opened after setUp and
 * before closeApp.
 */
package cz.quanotix.bestcool;

import static cz.quanotix.bestcool.TestSupport.follow;
import static cz.quanotix.bestcool.TestSupport.message;
import static cz.quanotix.bestcool.TestSupport.prefs;
import static cz.quanotix.bestcool.TestSupport.shownAlert;
import static cz.quanotix.bestcool.TestSupport.text;
import static cz.quanotix.bestcool.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import cz.quanotix.bestcool.objects.Transport;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransportTest.PlaceNames.class)
public class TransportTest {

    /** The geocoder service: names the two places the tests drive between. */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, latitude > 50 ? "Václavské náměstí 1, Praha" : "Náměstí Svobody 1, Brno");
            return Collections.singletonList(address);
        }
    }

    /**
     * Shadow of the system location manager, replaced for every test in setUp; tests switch its
     * GPS provider off to reach the alerts and paths that depend on it.
     */
    private ShadowLocationManager gps;

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"});
        prefs().edit().putString("driver_name", "Jan Novák").commit();
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE));
        // GPS is enabled by default so that a start does not stop at the GPS-off alert; only the
        // tests that want that alert turn it off.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        TestSupport.closeApp();
    }

    /** The GPS finds the phone at this place. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Sends the same fix to the GPS, network and passive providers, so a listener on any of
        // them receives it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            gps.simulateLocation(provider, location);
        }
        // Runs whatever the location callbacks posted to the main looper, so the asserts after
        // fix() see the saved transport and the finished screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static TransportManagment newTransportScreen() {
        // Opens the transport screen from the main menu item, then calls transportNew with a null
        // view, as a click handler would receive.
        TransportManagment start = follow(TestSupport.startApp(), TransportManagment.class, R.id.mm_preprava);
        start.transportNew(null);
        return start;
    }

    @Test
    public void transportIsStartedEndedAndStartedAgainAsBefore() {
        TransportManagment start = newTransportScreen();
        type(start, R.id.spn_transportID, "T-100");
        start.spnNow(null);
        start.spnStart(null);
        // The start screen only finishes after this fix; the saved start place must be the Brno
        // address, because latitude 49.1951 is not above 50.
        fix(49.1951, 16.6068);
        assertTrue(start.isFinishing());
        assertEquals("T-100", prefs().getString("actual_transport", null));
        Transport started = MainMenu.storageData.getTransports().get(0);
        assertEquals("1AB2345", started.getVehicle());
        assertEquals("Jan Novák", started.getDriver());
        // A tolerance of 1e-9 compares the stored coordinate to the simulated one without failing
        // on rounding.
        assertEquals(16.6068, started.getStartLocation().getLongitude(), 1e-9);
        assertEquals("Náměstí Svobody 1, Brno", started.getStartLocationName());

        KontrolaTeplotNew grid = follow(TestSupport.startApp(), KontrolaTeplotNew.class, R.id.mm_teploty);
        assertEquals("Přeprava: T-100", text(grid, R.id.mainmenu_transportid));
        grid.KTEditTransport(null);
        // Editing from the temperature grid must open the transport screen already holding the
        // running transport's id.
        TransportManagment end = follow(grid, TransportManagment.class);
        assertEquals("T-100", text(end, R.id.kp_preprava));
        type(end, R.id.kp_notes, "Bez závad");
        end.endTransport(null);
        // Ending asks for confirmation first; the end place is taken from the fix that follows the
        // positive button.
        TestSupport.press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        fix(50.0810, 14.4280);
        assertTrue(end.isFinishing());
        // Ending clears actual_transport but keeps the id in last_transport, which the "as before"
        // flow shows next.
        assertNull(prefs().getString("actual_transport", null));
        assertEquals("T-100", prefs().getString("last_transport", null));

        TransportManagment again = follow(TestSupport.startApp(), TransportManagment.class, R.id.mm_preprava);
        // Read after a fresh app start, so the values come from what the app stored rather than
        // from the screen that ended the transport.
        Transport ended = MainMenu.storageData.getTransports().get(0);
        assertEquals("Bez závad", ended.getComment());
        assertEquals(50.0810, ended.getEndLocation().getLatitude(), 1e-9);
        assertEquals("Václavské náměstí 1, Praha", ended.getEndLocationName());
        assertTrue(!ended.getEndDate().before(ended.getStartDate()));

        again.transportAsBefore(null);
        assertEquals("T-100", text(again, R.id.pp_last_id));
        type(again, R.id.pp_transportid, "T-101");
        again.ppStart(null);
        Transport next = MainMenu.storageData.getTransports().get(1);
        assertEquals("T-101", prefs().getString("actual_transport", null));
        // The next transport reuses the previous one's start date and start place; no new fix is
        // sent before these asserts.
        assertEquals(ended.getStartDate(), next.getStartDate());
        assertEquals("Náměstí Svobody 1, Brno", next.getStartLocationName());
        assertEquals(49.1951, next.getStartLocation().getLatitude(), 1e-9);
    }

    @Test
    public void scannedCodeFillsTheTransportId() {
        // Registers an activity for the ZXing SCAN intent, so the package manager finds a scanner
        // and spnScan can start it.
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new android.content.pm.ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scan, scanner);

        TransportManagment start = newTransportScreen();
        start.spnScan(null);
        Intent asked = shadowOf(start).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", asked.getAction());
        // Returns RESULT_OK with a SCAN_RESULT extra, which the screen must copy into the
        // transport id field.
        shadowOf(start).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "T-555"));
        assertEquals("T-555", text(start, R.id.spn_transportID));
    }

    @Test
    public void transportIsNotStartedWithoutWhatItNeeds() {
        Transport stored = new Transport();
        stored.setTransportId("T-1");
        // Loads storage so MainMenu.storageData exists before T-1 is added; storing it makes T-1 a
        // duplicate for the later start.
        new StorageManager(RuntimeEnvironment.getApplication()).loadStorageData();
        MainMenu.storageData.getTransports().add(stored);
        TestSupport.store(MainMenu.storageData);

        TransportManagment start = newTransportScreen();
        // An id of spaces only must be refused like an empty one.
        type(start, R.id.spn_transportID, "  ");
        start.spnNow(null);
        start.spnStart(null);
        assertEquals("Bez identifikačního čísla přepravy nelze zajíjit přepravu.", message(shownAlert()));
        type(start, R.id.spn_transportID, "T-1");
        start.spnStart(null);
        assertEquals("Přeprava se zadaným číslem přperavy již existuje, zadejte jiné - unikátní číslo přepravy.", message(shownAlert()));

        // A new screen is used so that the missing start time is tested without the spnNow call
        // made on the first screen.
        TransportManagment fresh = newTransportScreen();
        type(fresh, R.id.spn_transportID, "T-2");
        fresh.spnStart(null);
        assertEquals("Před spuštěním přepravy je nuté zadat čas startu.", message(shownAlert()));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fresh.spnNow(null);
        fresh.spnStart(null);
        assertEquals("GPS lokalizace je vypnuta, pro spuštění přepravy je nutné GPS aktivovat", message(shownAlert()));
        // None of the four refusals may save a transport or set actual_transport; only the
        // pre-stored T-1 remains.
        assertEquals(1, MainMenu.storageData.getTransports().size());
        assertNull(prefs().getString("actual_transport", null));
    }

    @Test
    public void transportStartsWithoutAPlaceAndIsEndedOnlyOnce() {
        TransportManagment start = newTransportScreen();
        type(start, R.id.spn_transportID, "T-100");
        start.spnNow(null);
        start.spnStart(null);
        // GPS is turned off before any fix arrives; the positive button on the resulting alert
        // starts the transport without a start location.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(start.isFinishing());
        assertEquals("T-100", prefs().getString("actual_transport", null));
        assertNull(MainMenu.storageData.getTransports().get(0).getStartLocation());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainMenu menu = TestSupport.startApp();
        TransportManagment first = follow(menu, TransportManagment.class, R.id.mm_preprava);
        // Two end screens are opened from the same menu while one transport is running; each one
        // is ended in turn.
        TransportManagment second = follow(menu, TransportManagment.class, R.id.mm_preprava);
        for (TransportManagment end : new TransportManagment[]{first, second}) {
            type(end, R.id.kp_notes, end == first ? "Bez závad" : "Znovu");
            end.endTransport(null);
            TestSupport.press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
            fix(50.0810, 14.4280);
            assertTrue(end.isFinishing());
        }
        // Only the first ending may take effect, so the second screen's note "Znovu" must not
        // replace the stored comment.
        assertEquals("Bez závad", MainMenu.storageData.getTransports().get(0).getComment());
        assertEquals("T-100", prefs().getString("last_transport", null));
    }
}
