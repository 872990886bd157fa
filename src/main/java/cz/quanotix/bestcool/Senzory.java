package cz.quanotix.bestcool;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class Senzory {
    private File FILE;
    private Sensors sensors;
    private Context context;

    public Senzory(Context context) {
        this.context = context;
        this.FILE = new File(context.getFilesDir(), "my_storage");

        this.load();
    }

    public void add(String SN) {
        Sensor sensor = new Sensor(SN);
        sensors.add(sensor);
        this.save();
    }

    public void remove(int index) {
        sensors.remove(index);
        this.save();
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

    public void load3() {
        sensors = null;
        try {
            ObjectInputStream o = new ObjectInputStream(new FileInputStream(FILE));
            Sensors sn = ((Sensors) o.readObject());
            if (sn == null) {
                sn = new Sensors();
            }
            sensors = sn;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (sensors == null) {
            sensors = new Sensors();
        }
    }

    public void save3() {
        try {
            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(FILE));
            output.writeObject(sensors);
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void increaseRange(int step) {
        for (Sensor sensor : sensors) {
            sensor.setRange(sensor.getRange() + step);
        }
    }

    public void save() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            File dir = null;

            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            String path = dir.toString();

            File file = new File(path, "int_object_saved.dat");
            FileOutputStream fout = null;
            ObjectOutputStream oos = null;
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
                        file.delete();

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        } else {
            // The media is not mounted writable, so we cannot write
            Log.d("mytag", "Sorry can't write to external media");
        }
    }

    public void load() {
        try {
            sensors = null;
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);


            String path = dir.toString();

            FileInputStream streamIn = new FileInputStream(path + "/int_object_saved.dat");

            ObjectInputStream objectinputstream = new ObjectInputStream(streamIn);

            Object o = objectinputstream.readObject();
            sensors = (Sensors) o;

            objectinputstream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (sensors == null) {
            sensors = new Sensors();
        }
        Log.d("mytag", String.valueOf(sensors.size()));
    }
}
