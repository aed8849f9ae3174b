/*
 * Appends one line of text to a log file kept in a fixed folder under external storage. writeLog
 * builds the folder path, asks getLogFile for a target and writes in append mode. getLogFile
 * reuses the first regular file it finds in the folder, or else creates the folder and a file
 * named log inside it.
 */
package com.tallalix.download;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class LogWriter {

    public final static void writeLog(String message) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        File logFile = null;
        String path = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File cardPath = Environment.getExternalStorageDirectory();
            Log.i(" devuser log fileName : ", cardPath+"");
            Log.i(" devuser log fileName path : ", cardPath.getAbsolutePath()+"");

            path = cardPath.getAbsolutePath();
        }
        String fileName = path + "/security/" + "User_improvement/";
        Log.i(" devuser log fileName : ", fileName);
        // A null result means no file could be found or created, so nothing is written.
        if ((logFile = getLogFile(fileName)) == null) {
            return;
        }
        try {
            // The second argument true opens the file in append mode, keeping earlier lines.
            fw = new FileWriter(logFile, true);
            bw = new BufferedWriter(fw);
            bw.write(message);
            bw.newLine();
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("error", "err:" + e.toString());
            return;
        }

        try {
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getLogFile(String path) {
        File dir = new File(path);
        File tmpFile = null;
        // When the folder is missing it is created and the search is skipped, since it cannot hold
        // files yet.
        if ((!dir.exists()) || (!dir.isDirectory())) {
            dir.mkdirs();
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                // Any regular file is accepted, so an existing file with another name is written
                // to instead of log.
                for (File file : files) {
                    if (file.isFile()) {
                        return file;
                    }
                }
            }
        }
        tmpFile = new File(path + "log");
        Log.i(" devuser log tmpFile : ", "" + tmpFile);
        try {
            // createNewFile returns false if the file already exists, and that case is also
            // returned as null.
            if (!tmpFile.createNewFile())
                tmpFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            tmpFile = null;
        }
        return tmpFile;
    }
}
