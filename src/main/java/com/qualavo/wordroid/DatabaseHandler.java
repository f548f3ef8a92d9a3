/*
 * Keeps posts in one SQLite table and reads them back: addPost inserts one row per call,
 * getAllPosts returns every row ordered by the autoincrement _id, and getPostsCount counts the
 * rows. Each method opens the database, does its work and closes it again, so no connection is
 * held between calls.
 */
package com.qualavo.wordroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualavo.wordroid.models.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts saved for offline reading, in the order they were saved.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "savedPosts";
    private static final String TABLE_POSTS = "posts";

    public DatabaseHandler(Context context) {
        // Version 1; raising it runs onUpgrade, which drops the table and every saved post with
        // it.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order matters because getAllPosts reads by index: 0 is _id, then 1 post_id
        // through 6 comment_count.
        db.execSQL("CREATE TABLE " + TABLE_POSTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id TEXT, "
                + "title TEXT, feat_img TEXT, date TEXT, content TEXT, comment_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTS);
        onCreate(db);
    }

    public void addPost(Post post) {
        ContentValues values = new ContentValues();
        values.put("post_id", post.getId());
        values.put("title", post.getTitle());
        values.put("feat_img", post.getFeatImg());
        values.put("date", post.getDate());
        values.put("content", post.getContent());
        values.put("comment_count", post.getCommentCount());
        SQLiteDatabase db = getWritableDatabase();
        // Only _id is unique, so saving the same post twice stores two rows and getAllPosts
        // returns both.
        db.insert(TABLE_POSTS, null, values);
        db.close();
    }

    public List<Post> getAllPosts() {
        List<Post> posts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_POSTS, null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            posts.add(new Post(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
        }
        cursor.close();
        db.close();
        return posts;
    }

    public int getPostsCount() {
        SQLiteDatabase db = getReadableDatabase();
        int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_POSTS);
        db.close();
        return count;
    }
}
