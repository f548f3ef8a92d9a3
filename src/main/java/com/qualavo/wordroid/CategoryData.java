/*
 * Holds one category's title, count, id, colour and slug as plain fields with a getter and setter
 * each. Nothing is checked or derived, so a field never set stays null for the strings and 0 for
 * the ints.
 */
package com.qualavo.wordroid;

/**
 * One category, as ParseJSON reads it from the site. color is a colour resource id.
 */
public class CategoryData {
    private String title;
    private int count;
    private String id;
    private int color;
    private String slug;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
