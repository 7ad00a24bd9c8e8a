// Stand-in for the maker's gallery-picker library (com.gallery): a photo of the device's gallery.
package com.gallery.model;

public class Photo {
    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
