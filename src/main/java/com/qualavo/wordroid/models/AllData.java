/*
 * Carries one listed post's id, title, image, date-time, category name and author as plain string
 * fields, each with a getter and setter. Values are stored as given with no parsing, so the date
 * stays text and a field never set stays null.
 */
package com.qualavo.wordroid.models;

/**
 * One post of a list, as ParseJSON reads it from the site.
 */
public class AllData {
    private String id;
    private String title;
    private String img;
    private String datetime;
    private String category_name;
    private String author;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
