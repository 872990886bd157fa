/*
 * Loads and saves one StorageData object to a private file named bestcool.data, using Java
 * serialization. The object is held in the static field MainMenu.storageData. One ReportCommander
 * is created in a static field when the class is first initialised.
 */
package cz.quanotix.bestcool;

import android.content.Context;

import cz.quanotix.bestcool.objects.ReportCommander;
import cz.quanotix.bestcool.objects.StorageData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StorageManager {
    private File DB;
    private Context context;
    public static ReportCommander reportCommander;

    static {
        reportCommander = new ReportCommander();
    }


    public StorageManager(Context context) {
        this.context = context;
        this.DB = new File(context.getFilesDir(), "bestcool.data");
    }

    public void loadStorageData() {
        try (ObjectInputStream o = new ObjectInputStream(new FileInputStream(this.DB))) {
            // Any failure, including a missing file or an object of the wrong type, is only
            // printed. A value already in MainMenu.storageData is kept; it is replaced only when
            // it is null.
            MainMenu.storageData = (StorageData) o.readObject();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(MainMenu.storageData == null) MainMenu.storageData = new StorageData();
        }
    }

    public void save(){
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(this.DB))) {
            // Overwrites bestcool.data completely; errors are only printed.
            output.writeObject(MainMenu.storageData);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
