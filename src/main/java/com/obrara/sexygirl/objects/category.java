package com.obrara.sexygirl.objects;

/**
 * One category of the drawer: its id, its name and the URL of its icon.
 */
public class category {
    public String id, name, urlImg;

    public category(String id, String name, String urlImg) {
        this.id = id;
        this.name = name;
        this.urlImg = urlImg;
    }
}
