/*
 * Dumps this process's logcat lines tagged mERP into a text file under an mERPLog folder on
 * external storage, named by the time of the dump. A single eagerly created instance holds the
 * buffer, and one startLog call both reads the log and writes the file.
 */
package com.bririzo.merp.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LocalLogger {
    private static LocalLogger ourInstance = new LocalLogger();
    private StringBuilder log;

    public static LocalLogger getInstance() {
        return ourInstance;
    }

    private LocalLogger() {
    }

    /**
     * "-d" makes logcat print what is buffered and exit, "-v time" adds timestamps, and "mERP *:S"
     * keeps only the mERP tag while silencing all others. The loop blocks until that output ends.
     */
    public void startLog () {
        try {
            Process process = Runtime.getRuntime().exec(
                    "logcat -d -v time mERP *:S");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            // The buffer is replaced on each call, so earlier dumps are not carried over.
            log = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line).append('\n');
            }
        }
        catch (IOException e) {
            Log.d("mERP", " Cant save log " + e.getMessage());
            // A failed logcat run returns before any folder or file is created.
            return;
        }

        String logAsString = new String(log.toString());

        //creating a folder if not exist
        File extStore = Environment.getExternalStorageDirectory();
        String path =  extStore.getAbsolutePath() + "/mERPLog";
        File dir = new File(path);
        // The mkdirs result is not checked; an existing folder is left as it is.
        dir.mkdirs();

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The name has second precision, so two dumps in the same second target the same file, and
        // FileOutputStream overwrites it.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        File file = new File(dir, formattedDate + "_logcat.txt");
        try {
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter streamWriter = new OutputStreamWriter(stream);
            streamWriter.write(logAsString);
            streamWriter.flush();
            streamWriter.close();
        }
        catch (FileNotFoundException e) {
            // Write errors are printed and logged only; the method returns normally and does not
            // retry.
            e.printStackTrace();
            Log.d("mERP", " Cant save log to file" + e.getMessage());
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.d("mERP", " Cant save log to file" + e.getMessage());
        }
    }
}
