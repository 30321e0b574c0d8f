package com.garrorio.android.models;

/**
 * A row of the More screen: icon resource, title and row kind (0 user pane, 1 user, 2 option).
 */
public class MoreOptionsModel {

    private int image, type;
    private String title;

    public MoreOptionsModel(int image, String title, int type) {
        this.image = image;
        this.title = title;
        this.type = type;
    }

    public int getImage() { return image; }
    public String getTitle() { return title; }
    public int getType() { return type; }
}
