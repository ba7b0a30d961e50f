// Stand-in for the esafirm image picker library (com.esafirm.imagepicker), which is not served here.
package com.esafirm.imagepicker.model;

/**
 * A picked image: its id, name and path.
 */
public class Image {
    private final long id;
    private final String name;
    private final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
