/*
 * Fixes a post's id, title, image, date, content and comment count in the constructor and only
 * exposes getters. DatabaseHandler writes the getters to its columns and rebuilds the post from a
 * row in the same argument order.
 */
package com.qualavo.wordroid.models;

/**
 * A post saved for offline reading in DatabaseHandler.
 */
public class Post {
    private String id;
    private String title;
    private String featImg;
    private String date;
    private String content;
    private int commentCount;

    public Post(String id, String title, String featImg, String date, String content, int commentCount) {
        this.id = id;
        this.title = title;
        this.featImg = featImg;
        this.date = date;
        this.content = content;
        this.commentCount = commentCount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFeatImg() {
        return featImg;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
