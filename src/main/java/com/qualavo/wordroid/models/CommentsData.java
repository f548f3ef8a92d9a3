/*
 * Holds one comment's author name, avatar URL, author profile, date-time, content, parent and url
 * as plain fields set one by one. Values are stored as given, with no parsing or checks.
 */
package com.qualavo.wordroid.models;

/**
 * One comment of a post, as ParseJSON reads it from the site. A parent greater than 0 marks a
 * reply.
 */
public class CommentsData {
    private String name;
    private String avatarUrl;
    private String authorProfile;
    private String datetime;
    private String content;
    /**
     * An int that defaults to 0, so a comment whose parent is never set counts as top-level rather
     * than as a reply.
     */
    private int parent;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAuthorProfile(String authorProfile) {
        this.authorProfile = authorProfile;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
