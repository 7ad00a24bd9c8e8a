package com.cyririx.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

// has the media scanner take in one saved file, so that it shows in the gallery
public class SingleMediaScanner {
    public SingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
