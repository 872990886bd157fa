/*
 * Keeps a register of sensors in memory and saves it with Java serialization in two places: a
 * private file in the app's files folder (loadInternal and saveInternal) and a file in the shared
 * downloads folder (load and save). The constructor reads the downloads copy. add and remove write
 * that copy again after each change, and return false if the write fails. When reading the
 * downloads copy, load accepts only the classes a register is made of. Any failed read in either
 * load method leaves an empty register, so sensors is not null once one of them has run.
 */
package cz.quanotix.bestcool;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Senzory {
    /**
     * Private file used only by loadInternal and saveInternal; load and save use the downloads
     * file instead.
     */
    private File FILE;
    private Sensors sensors;
    private Context context;

    /** The classes a sensor register is made of: the only ones read from the shared downloads folder. */
    private static final List<String> REGISTER_CLASSES = Arrays.asList(Sensors.class.getName(),
            Sensor.class.getName(), ArrayList.class.getName(), Date.class.getName());

    public Senzory(Context context) {
        this.context = context;
        this.FILE = new File(context.getFilesDir(), "my_storage");

        // The constructor reads the downloads copy, not FILE, so a register saved only with
        // saveInternal is not picked up here.
        this.load();
    }

    /** Returns false when the register could not be saved. */
    public boolean add(String SN) {
        Sensor sensor = new Sensor(SN);
        // The new sensor stays in memory even when save fails and false is returned.
        sensors.add(sensor);
        return this.save();
    }

    /** Returns false when the register could not be saved. */
    public boolean remove(int index) {
        // The removal stands in memory even if the following save returns false.
        sensors.remove(index);
        return this.save();
    }

    public Sensor get(int index) {
        return sensors.get(index);
    }

    public int count() {
        return sensors.size();
    }

    public Sensors getSensors() {
        return sensors;
    }

    public void loadInternal() {
        // Cleared first so that any failure below falls through to the empty-register check.
        sensors = null;
        try (ObjectInputStream o = new ObjectInputStream(new FileInputStream(FILE))) {
            Sensors sn = ((Sensors) o.readObject());
            // readObject returns null when a null was written, which also becomes an empty
            // register.
            if (sn == null) {
                sn = new Sensors();
            }
            sensors = sn;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Any read or class error replaces the previous in-memory register with an empty one.
        if (sensors == null) {
            sensors = new Sensors();
        }
    }

    public void saveInternal() {
        // Overwrites FILE completely; write errors are only printed and the caller is not told.
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(FILE))) {
            output.writeObject(sensors);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes ranges in memory only; nothing is written until a later save. For example, a step of
     * -2 turns a range of 10 into 8.
     */
    public void increaseRange(int step) {
        for (Sensor sensor : sensors) {
            sensor.setRange(sensor.getRange() + step);
        }
    }

    public boolean save() {
        // Writing is tried only when shared storage reports MEDIA_MOUNTED; any other state returns
        // false without writing.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            String path = dir.toString();

            File file = new File(path, "int_object_saved.dat");
            FileOutputStream fout = null;
            ObjectOutputStream oos = null;
            // Becomes false on any write error, which decides both the return value and whether
            // the file is deleted.
            boolean keep =true;
            try {
                fout = new FileOutputStream(file);
                oos = new ObjectOutputStream(fout);
                oos.writeObject(sensors);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                keep = false;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                keep = false;
            } finally {
                try {
                    if (oos != null) {
                        oos.close();

                    }
                    if (fout != null) {
                        fout.close();
                    }
                    if (!keep) {
                        // Deletes a partly written file, so a later load finds no file and starts
                        // empty instead of reading a broken stream.
                        file.delete();

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            return keep;
        } else {
            // The media is not mounted writable, so we cannot write
            Log.d("mytag", "Sorry can't write to external media");
            return false;
        }
    }

    public void load() {
        FileInputStream streamIn = null;
        try {
            // Cleared so that any failure leaves null, which is turned into an empty register at
            // the end.
            sensors = null;
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);


            String path = dir.toString();

            streamIn = new FileInputStream(path + "/int_object_saved.dat");

            // Rejects any class outside REGISTER_CLASSES with an InvalidClassException, which the
            // IOException handler below catches.
            ObjectInputStream objectinputstream = new ObjectInputStream(streamIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!REGISTER_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not part of a sensor register");
                    }
                    return super.resolveClass(desc);
                }
            };

            Object o = objectinputstream.readObject();
            // An object of any other type is ignored, which leaves an empty register.
            if (o instanceof Sensors) {
                sensors = (Sensors) o;
            }

            // Closing the object stream also closes streamIn; the finally block closes streamIn
            // again in case an exception came first.
            objectinputstream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (streamIn != null) {
                    streamIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (sensors == null) {
            sensors = new Sensors();
        }
        Log.d("mytag", String.valueOf(sensors.size()));
    }
}
