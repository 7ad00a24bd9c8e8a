/*
 * Where picture files go: a stream to write one, or just its path.
 */
package com.cyririx.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface FileIO {
    OutputStream writeFile(String fileName) throws IOException;

    File returnFile(String fileName);
}
