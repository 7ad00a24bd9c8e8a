/*
 * Implements FileIO over one folder, named by the app's name string, inside the shared Pictures
 * directory; writeFile creates the folder on demand and opens a file in it, while returnFile only
 * builds paths.
 */
package com.cyririx.helpers;

import android.content.Context;
import android.os.Environment;

import com.cyririx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// files of the app's own folder in the public Pictures folder
public class AndroidFileIO implements FileIO {
    private final File folder;

    public AndroidFileIO(Context context) {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        // Makes the folder before opening so a first write works; an existing folder is left as it
        // is.
        folder.mkdirs();
        return new FileOutputStream(returnFile(fileName));
    }

    @Override
    public File returnFile(String fileName) {
        return new File(folder, fileName);
    }
}
