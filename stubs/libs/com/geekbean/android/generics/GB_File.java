// Stands in for the GeekBean Android library class GB_File.
package com.geekbean.android.generics;

import java.io.File;

/** A file to send in a multipart request. */
public class GB_File {

    private final File file;

    public GB_File(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
