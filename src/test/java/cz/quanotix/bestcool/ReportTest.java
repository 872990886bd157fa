package cz.quanotix.bestcool;

import static cz.quanotix.bestcool.TestSupport.follow;
import static cz.quanotix.bestcool.TestSupport.inRange;
import static cz.quanotix.bestcool.TestSupport.message;
import static cz.quanotix.bestcool.TestSupport.pick;
import static cz.quanotix.bestcool.TestSupport.prefs;
import static cz.quanotix.bestcool.TestSupport.record;
import static cz.quanotix.bestcool.TestSupport.shownAlert;
import static cz.quanotix.bestcool.TestSupport.type;
import static cz.quanotix.bestcool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.TZONE.Bluetooth.Temperature.ConfigService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cz.quanotix.bestcool.objects.Printer;
import cz.quanotix.bestcool.objects.SensorReport;
import cz.quanotix.bestcool.objects.Transport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.SensorsInRange;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
    private static final String PRINTER = "00:11:22:33:44:55";
    private final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        TestSupport.storeVehicle(new String[]{"18050001", "Přední", "none"}, new String[]{"18050002", "Zadní", "none"});
        new StorageManager(RuntimeEnvironment.getApplication()).loadStorageData();
        Transport transport = new Transport();
        transport.setTransportId("T-7");
        transport.setVehicle("1AB2345");
        transport.setDriver("Jan Novák");
        transport.setStartDate(at("08:00"));
        transport.setEndDate(at("12:00"));
        MainMenu.storageData.getTransports().add(transport);
        TestSupport.store(MainMenu.storageData);
        prefs().edit().putString("unit_name", "Chladírna 7").putString("report_mails", "dispecink@example.com").commit();
    }

    @After
    public void tearDown() {
        TestSupport.closeApp();
    }

    private Date at(String time) throws Exception {
        return format.parse("01.03.2026 " + time + ":00");
    }

    /** A logger in range that logged every hour from 07:00 to 12:00, starting at `first` °C. */
    private SensorsInRange.Sensor logger(String mac, String sn, String name, double first) throws Exception {
        SensorsInRange.Sensor sensor = inRange(mac, sn, name, first);
        sensor.saveInterval = 3600;
        for (int hour = 7; hour <= 12; hour++) {
            record(sensor, at(String.format("%02d:00", hour)), first + hour - 8);
        }
        return sensor;
    }

    /** Sets up the report of the stored transport T-7 from the main menu and waits for its end. */
    private CreateReport reportOfTransport() {
        ReportSetup setup = follow(TestSupport.startApp(), ReportSetup.class, R.id.mm_report);
        pick((ListView) setup.findViewById(R.id.rs_list), 0);
        type(setup, R.id.rs_interval, "60");
        setup.RSCreate(null);
        CreateReport report = follow(setup, CreateReport.class);
        ReflectionHelpers.setField(report, "scanTimeOut", 500);
        return report;
    }

    private static boolean finished(CreateReport report) {
        return report.findViewById(R.id.cr_sendmail).getVisibility() == View.VISIBLE;
    }

    @Test
    public void recordsAreDownloadedAndMailed() throws Exception {
        logger("AA:00:00:00:00:01", "18050001", "Přední", 3.0);
        logger("AA:00:00:00:00:02", "18050002", "Zadní", 2.5);
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        try {
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
            System.setProperty("mail.from", "bestcool@localhost");
            CreateReport report = reportOfTransport();
            waitFor("both sensors", () -> finished(report));

            Transport transport = MainMenu.storageData.getTransports().get(0);
            assertEquals(60, transport.getInterval());
            SensorReport first = transport.getReports().get(0);
            assertTrue(first.isSuccessful() && transport.getReports().get(1).isSuccessful());
            assertEquals("18050001", first.getSensor().getSN());
            assertEquals(5, first.getReport().DataCount);
            assertEquals(3.0, first.getReport().MinTemp, 0);
            assertEquals(7.0, first.getReport().MaxTemp, 0);
            assertEquals(5.0, first.getReport().AvgTemp, 0);
            assertEquals(at("08:00"), first.getReport().BeginTime);
            assertEquals("BT05", first.getReport().ProductType);

            report.CRsendMail(null);
            // The mail goes out off the UI thread, which shows the outcome when it comes.
            assertFalse(ShadowToast.showedToast("Email byl úspěšně odeslán"));
            waitFor("the mail", () -> ShadowToast.showedToast("Email byl úspěšně odeslán"));
            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            MimeMessage received = smtp.getReceivedMessages()[0];
            String mail = new String(MimeUtility.decode(received.getRawInputStream(), received.getEncoding()).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(mail.contains("Název jednotky:Chladírna 7<br>"));
            assertTrue(mail.contains("Číslo přepravy:T-7<br>"));
            // Records land in the rows of their own time.
            assertTrue(mail.contains("<tr><td>01.03 08:00</td><td>3.0 °C </td><td>2.5 °C </td></tr>"));
            assertTrue(mail.contains("<tr><td>01.03 10:00</td><td>5.0 °C </td><td>4.5 °C </td></tr>"));
            assertTrue(mail.contains("<tr><td>01.03 11:00</td><td>6.0 °C </td><td>5.5 °C </td></tr>"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void reportWithASkippedSensorIsPrintedWhole() throws Exception {
        logger("AA:00:00:00:00:01", "18050001", "Přední", 3.0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Printer printer = new Printer();
        printer.setName("Tiskárna BT");
        printer.setMac(PRINTER);
        CreateReport report = reportOfTransport();
        MainMenu.storageData.getPrinters().add(printer);
        prefs().edit().putString("actual_printer", PRINTER).commit();

        waitFor("the retry question", () -> shownAlert() != null);
        assertEquals("Komunikace s čidlem SN18050002 selhala. Jak chcete pokračovat ?", message(shownAlert()));
        TestSupport.press(shownAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(finished(report));
        assertFalse(MainMenu.storageData.getTransports().get(0).getReports().get(1).isSuccessful());
        assertEquals(R.drawable.ic_error, shadowOf(((android.widget.ImageView) report.findViewById(R.id.crre_img2)).getDrawable()).getCreatedFromResId());

        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream paper = shadowOf(socket).getOutputStreamSink();
        CompletableFuture<byte[]> printed = CompletableFuture.supplyAsync(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                for (int b = paper.read(); b != -1; b = paper.read()) {
                    out.write(b);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
        report.CRprint(null);
        byte[] bytes = printed.get(60, TimeUnit.SECONDS);
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("\u001Ba\u0001BestCool REPORT \n\nCislo prepravy: T-7\n"));
        assertTrue(text.contains(new String("T1: Přední, 18050001\n".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)));
        assertTrue(text.contains("Min. teplota: 3.0, ///, \nMax. teplota: 7.0, ///, \nPrum. teplota: 5.0, ///, \n"));
        int raster = text.indexOf("\u001Dv0\u0000");
        assertTrue(raster > 0);
        assertEquals(46, bytes[raster + 4]);
        assertTrue(text.endsWith("\nVytisteno aplikaci BestCool\n\n\n"));

        // The printed picture keeps the table's proportions to its last row, records in their rows.
        int[] table = new int[2];
        String[] cell = new String[1];
        ArrayList<byte[]> strips = new BuildPrintReport(report) {
            @Override
            public Bitmap createBitmapFromView(View v) {
                cell[0] = ((TextView) ((TableRow) ((TableLayout) v).getChildAt(1)).getChildAt(1)).getText().toString();
                Bitmap bitmap = super.createBitmapFromView(v);
                table[0] = bitmap.getWidth();
                table[1] = bitmap.getHeight();
                return bitmap;
            }
        }.doInBackground(MainMenu.storageData.getTransports().get(0));
        assertEquals("3.0 °C", cell[0]);
        int height = 0;
        for (byte[] strip : strips) {
            height += (strip[6] & 0xFF) | (strip[7] & 0xFF) << 8;
        }
        assertEquals(table[1] * 362.0 / table[0], height, 0.999);
    }

    @Test
    public void anOlderSensorEndsItsSyncWithItsLastRecord() throws Exception {
        logger("AA:00:00:00:00:01", "18050001", "Přední", 3.0).firmware = "11";
        logger("AA:00:00:00:00:02", "18050002", "Zadní", 2.5);
        CreateReport report = reportOfTransport();
        waitFor("both sensors", () -> finished(report));
        assertEquals(5, MainMenu.storageData.getTransports().get(0).getReports().get(0).getReport().DataCount);
    }

    @Test
    public void failuresAreReportedToTheDriver() throws Exception {
        logger("AA:00:00:00:00:01", "18050001", "Přední", 3.0).token = "999999";
        inRange("AA:00:00:00:00:02", "18050002", "Zadní", 2.5);
        prefs().edit().putString("report_mails", "").commit();
        ReportSetup setup = follow(TestSupport.startApp(), ReportSetup.class, R.id.mm_report);
        type(setup, R.id.rs_from, "01.03.2026 08:00:00");
        type(setup, R.id.rs_to, "01.03.2026 12:00:00");
        type(setup, R.id.rs_interval, "60");
        setup.RSCreate(null);
        CreateReport report = follow(setup, CreateReport.class);
        ReflectionHelpers.setField(report, "scanTimeOut", 500);

        waitFor("the retry question", () -> shownAlert() != null);
        assertEquals(report.getString(R.string.PS78), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // A retry closes the failed attempt's connection, and the failed attempts' connect timers
        // ask nothing more.
        ConfigService failed = ReflectionHelpers.getField(report, "_ConfigService");
        TestSupport.press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(failed.IsConnected);
        Thread.sleep(31000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ShadowToast.shownToastCount());
        TestSupport.press(shownAlert(), DialogInterface.BUTTON_NEGATIVE);
        // A sensor with no records in the period is tried once more, then the driver is asked.
        waitFor("the second sensor's question", () -> shownAlert() != null);
        assertEquals(report.getString(R.string.PS75), ShadowToast.getTextOfLatestToast());
        assertEquals(5, ShadowToast.shownToastCount());
        TestSupport.press(shownAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(finished(report));
        assertEquals(1, MainMenu.storageData.getTransports().size());

        report.CRsendMail(null);
        waitFor("the mail's answer", () -> "Nejsou nastaveny e-mailové adresy pro zasílání reportů".equals(ShadowToast.getTextOfLatestToast()));
        report.CRprint(null);
        assertEquals("Nejdříve v nastavení zvolte tiskárnu", message(shownAlert()));
    }
}
