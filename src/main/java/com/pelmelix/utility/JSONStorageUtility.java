package com.pelmelix.utility;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps JSON text in files of the app's private storage, one folder per kind of data.
 */
public class JSONStorageUtility {
    private File filesDir;

    public JSONStorageUtility(Context context) {
        filesDir = context.getApplicationContext().getFilesDir();
    }

    /**
     * Replaces the file's content with the JSON text, creating the folder when needed.
     */
    public void saveJSONFile(String folderName, String fileName, String json) throws IOException {
        File folder = new File(filesDir, folderName);
        // mkdirs returns false when the folder already exists, so its result is not checked. A
        // real failure surfaces as an IOException when the file is opened.
        folder.mkdirs();
        // FileOutputStream truncates an existing file, so the old content is replaced, not
        // appended to.
        try (OutputStream os = new FileOutputStream(new File(folder, fileName))) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns the stored JSON object, or null when the file is missing, unreadable or not JSON.
     */
    public JSONObject getJSONFile(String folderName, String fileName) {
        File file = new File(new File(filesDir, folderName), fileName);
        if (!file.exists()) {
            return null;
        }
        // The file is read whole into one array, and its length fits an int only below 2 GB.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully throws EOFException, an IOException, if the file is shorter than its
            // length said. That case also returns null.
            in.readFully(data);
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
