/*
 * A mutable pair of a file and an integer count, filled through setters and read by the list
 * adapters to label rows.
 */
package com.veltetor.download.ui;

import java.io.File;

public class DirectoryItem {
    private File file;
    private int count;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


}
