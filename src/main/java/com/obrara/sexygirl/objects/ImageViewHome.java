package com.obrara.sexygirl.objects;

/**
 * One wallpaper: the full image, its thumbnail, its category id and, on the home screen, the
 * category's name.
 */
public class ImageViewHome {
    public String url, thumb, category, name_category;

    public ImageViewHome(String url, String thumb, String category, String name_category) {
        this(url, thumb, category);
        this.name_category = name_category;
    }

    public ImageViewHome(String url, String thumb, String category) {
        this.url = url;
        this.thumb = thumb;
        this.category = category;
    }
}
