package cz.quanotix.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cz.quanotix.bestcool.objects.ReportCommander;
import cz.quanotix.bestcool.objects.StorageData;
import cz.quanotix.bestcool.objects.TempRange;
import cz.quanotix.bestcool.objects.Vehicle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SensorsInRange;

/** Shared steps of the tests: a fresh install, stand-in sensors, following screens, waiting. */
final class TestSupport {

    /** A fresh install: nothing stored, no sensor in range, Bluetooth on. */
    static void freshInstall() {
        MainMenu.storageData = null;
        StorageManager.reportCommander = new ReportCommander();
        SensorsInRange.sensors.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Stores data as an earlier run of the app would have left it. */
    static void store(StorageData data) {
        MainMenu.storageData = data;
        new StorageManager(RuntimeEnvironment.getApplication()).save();
        MainMenu.storageData = null;
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    static MainMenu startApp() {
        return open(Robolectric.buildActivity(MainMenu.class));
    }

    private static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /** Closes every screen the test opened, so that none goes on scanning into the next test. */
    static void closeApp() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that `from` started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return (T) open(Robolectric.buildActivity(expected, next));
    }

    /** Taps a button of `from` and starts the activity it opened. */
    static <T extends Activity> T follow(Activity from, Class<T> expected, int button) {
        from.findViewById(button).performClick();
        return follow(from, expected);
    }

    static SensorsInRange.Sensor inRange(String mac, String sn, String name, double temperature) {
        SensorsInRange.Sensor sensor = new SensorsInRange.Sensor(mac, sn, name, "3A01", "12", "123456");
        sensor.temperature = temperature;
        sensor.humidity = 45.5;
        SensorsInRange.sensors.add(sensor);
        return sensor;
    }

    static void record(SensorsInRange.Sensor sensor, Date time, double temperature) {
        sensor.records.add(new SensorsInRange.Record(time, temperature, 50));
    }

    /** Lets the main thread run what the radio and the app's threads posted, until done. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A stored vehicle "1AB2345" with the given sensors (SN, name, range), chosen as current. */
    static void storeVehicle(String[]... sensors) {
        StorageData data = new StorageData();
        Vehicle vehicle = new Vehicle();
        vehicle.setSpz("1AB2345");
        vehicle.setLastModification(new Date());
        for (String[] s : sensors) {
            Sensor sensor = new Sensor(s[0]);
            sensor.setName(s[1]);
            sensor.setTempRange(s[2]);
            sensor.setPassword("123456");
            vehicle.getSensors().add(sensor);
        }
        data.getVehicles().add(vehicle);
        TempRange range = new TempRange();
        range.setName("Chlad");
        range.setDownLimit(2);
        range.setUpLimit(8);
        data.getTempRanges().add(range);
        store(data);
        prefs().edit().putString("actual_vehicle", "1AB2345").commit();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Hands the result `callee` finished with back to `caller`, as Android would. */
    static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Taps a row of a list. */
    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest AlertDialog on screen, or null. */
    static AlertDialog shownAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a dialog button (DialogInterface.BUTTON_*) and lets its listener run. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the text field of a dialog. */
    static void type(AlertDialog dialog, String text) {
        findEditText(dialog.getWindow().getDecorView()).setText(text);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into a text field of a screen. */
    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
