/*
 * Turns JSON text from two response shapes into model lists. One shape uses "found" totals,
 * capitalized "ID" keys and categories keyed by name; the other uses "count", "count_total" or
 * "pages" and lowercase "id" keys. The constructor stores the text, and each parse method reads it
 * anew, records a total in totalpagecount and builds its list, so getTotalpagecount is meaningful
 * only after a parse call. The post and category lists are instance fields that each call appends
 * to, while comment lists are made fresh per call. A JSONException is printed, and the entries
 * built up to that point are returned.
 */
package com.qualavo.wordroid;

import android.util.Log;

import com.qualavo.wordroid.models.AllData;
import com.qualavo.wordroid.models.CommentsData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ParseJSON {
    private String json;
    private JSONArray users = null;
    /**
     * Shared by jetpackHome and jsonAPIHome and never cleared, so calling either twice on one
     * instance returns the first call's posts followed by the second's.
     */
    List<AllData> allDataList = new ArrayList<>();
    /**
     * Shared by categoryList and jsonAPIcategory in the same way: each call appends, and nothing
     * empties it.
     */
    List<CategoryData> categoryDatas = new ArrayList<>();
    private int page = 0;
    /**
     * Set only by jsonAPIHome when the response carries "pages". It tells getTotalpagecount that
     * totalpagecount already holds a page count rather than an item count.
     */
    private boolean pageSet = false;
    /**
     * Overwritten by whichever parse method ran last. It holds either an item total or, with
     * pageSet, a page total.
     */
    private double totalpagecount = 0;

    ParseJSON(String json) {
        this.json = json;
    }

    List<AllData> jetpackHome() {
        JSONObject jsonObject;
        AllData allData;
        try {
            jsonObject = new JSONObject(json);
            // Read before the posts, so a response without "found" throws here and yields an empty
            // list.
            totalpagecount = jsonObject.getInt("found");
            JSONArray Jposts = jsonObject.getJSONArray("posts");
            for (int i = 0; i < Jposts.length(); i++) {
                allData = new AllData();
                JSONObject jsonObject1 = Jposts.getJSONObject(i);
                if (jsonObject1.has("ID")) {
                    // getString returns a numeric ID as its text form, so ids are kept as strings
                    // even when the response sends numbers.
                    allData.setId(jsonObject1.getString("ID"));
                }
                if (jsonObject1.has("title")) {
                    // Jsoup parses the title as HTML, and text() keeps only its visible text,
                    // decoding entities such as &amp; into &.
                    allData.setTitle(Jsoup.parse(jsonObject1.getString("title")).text());
                }
                if (jsonObject1.has("featured_image")) {
                    String img = jsonObject1.getString("featured_image");
                    // An empty image string is replaced by a fixed fallback image, so a post that
                    // has the key always gets a picture URL.
                    if (img.equals("")) {
                        img = "http://i.picresize.com/images/2017/01/02/lga09.png";
                    }
                    // The width hint is appended to fallback and real URLs alike; for example,
                    // "a.jpg" becomes "a.jpg?w=550".
                    img += "?w=" + 550;
                    allData.setImg(img);
                }
                if (jsonObject1.has("date")) {
                    String date = jsonObject1.getString("date");
                    allData.setDatetime(date);
                }
                // Categories arrive as an object keyed by category name, and only the first key
                // the iterator yields is used. A missing or JSON-null value gives "Undefined", and
                // an empty object gives "NULL".
                if(jsonObject1.has("categories")&&!jsonObject1.isNull("categories")){
                    String category_name;
                    JSONObject catobject=jsonObject1.getJSONObject("categories");
                    Iterator<String> keys =catobject.keys();
                    if(catobject.toString().equals("{}")){
                        category_name="NULL";
                    }else{
                        category_name = keys.next();
                    }
                    if (category_name != null) {
                        allData.setCategory_name(Jsoup.parse(category_name).text());
                    }
                }else{
                    allData.setCategory_name("Undefined");
                }
                if (jsonObject1.has("author")) {
                    JSONObject postauthor = jsonObject1.getJSONObject("author");
                    // Throws if the author object lacks "name", which ends parsing for this post
                    // and all later ones.
                    String author = postauthor.getString("name");
                    allData.setAuthor(author);
                }

                allDataList.add(allData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allDataList;
    }

    /**
     * Example: jetpackHome with "found": 45 gives 4.5, since ten items per page are assumed, while
     * jsonAPIHome with "pages": 3 gives 3. Without pageSet, the result is fractional whenever the
     * item total is not a multiple of ten.
     */
    double getTotalpagecount() {
        if (pageSet) {
            return totalpagecount;
        }
        else
            return totalpagecount / 10;
    }

    List<CategoryData> categoryList() {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("categories");
            // Read after the array lookup, so a missing "found" throws before any category is
            // added.
            totalpagecount = jsonObject.getInt("found");
            for (int i = 0; i < array.length(); i++) {
                CategoryData allData = new CategoryData();
                JSONObject jsonObject1 = array.getJSONObject(i);
                if (jsonObject1.has("post_count")) {
                    allData.setCount(jsonObject1.getInt("post_count"));
                }
                if (jsonObject1.has("name")) {
                    allData.setTitle(Jsoup.parse(jsonObject1.getString("name")).text());
                }
                if (jsonObject1.has("ID")) {
                    allData.setId(jsonObject1.getString("ID"));
                }
                // Each category gets a color from a new RandColors, so colors are not fixed
                // between loads.
                RandColors randColors = new RandColors();
                allData.setColor(randColors.getRandomColor());
                categoryDatas.add(allData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryDatas;
    }

    List<CommentsData> parseComments() {
        List<CommentsData> tempcomments = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("comments");
            // A missing "found" throws here, before the first comment is read, and an empty list
            // is returned.
            totalpagecount = jsonObject.getInt("found");
            for (int u = 0; u < jsonArray.length(); u++) {
                CommentsData commentsData = new CommentsData();
                JSONObject jsonObject1 = jsonArray.getJSONObject(u);
                // getJSONObject throws when a comment has no author object, so the loop stops
                // there and only earlier comments are returned.
                JSONObject author = jsonObject1.getJSONObject("author");

                if (author.has("name")) {
                    commentsData.setName(author.getString("name"));
                }
                if (author.has("avatar_URL")) {
                    commentsData.setAvatarUrl(author.getString("avatar_URL"));
                }
                if (author.has("profile_URL")) {
                    commentsData.setAuthorProfile(author.getString("profile_URL"));
                }

                if (jsonObject1.has("date")) {

                    commentsData.setDatetime(jsonObject1.getString("date"));
                }

                if (jsonObject1.has("content")) {

                    // The last two characters are removed before HTML is stripped. Content shorter
                    // than two characters becomes empty.
                    commentsData.setContent(Jsoup.parse(jsonObject1.getString("content").substring(0, Math.max(0, jsonObject1.getString("content").length() - 2))).text());
                }
                // optJSONObject returns null when "parent" is absent or is not an object, so such
                // comments get parent 0. A parent object without "ID" throws.
                JSONObject object = jsonObject1.optJSONObject("parent");
                if (object != null) {
                    commentsData.setParent(object.getInt("ID"));
                } else {
                    commentsData.setParent(0);
                }

                if (jsonObject1.has("URL")) {
                    commentsData.setUrl(jsonObject1.getString("URL"));
                }
                tempcomments.add(commentsData);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return tempcomments;
    }

    /**
     * Parses a post list of the second shape; SearchActivity uses it for search results.
     */
    List<AllData> jsonAPIHome() {
        JSONObject jsonObject;
        AllData allData;
        try {
            jsonObject = new JSONObject(json);

            // count_total is preferred and count is the fallback. If neither exists, the call
            // throws before any post is read.
            if (jsonObject.has("count_total") && !jsonObject.isNull("count_total")) {
                totalpagecount = jsonObject.getInt("count_total");
            } else {
                totalpagecount = jsonObject.getInt("count");
            }
            // When "pages" is present, it replaces the item total and sets pageSet, so
            // getTotalpagecount returns it undivided. getString accepts a number or a string here.
            if (jsonObject.has("pages") && !jsonObject.isNull("pages")) {
                totalpagecount = Integer.parseInt(jsonObject.getString("pages"));
                pageSet = true;
            }
            JSONArray Jposts = jsonObject.getJSONArray("posts");
            for (int i = 0; i < Jposts.length(); i++) {
                allData = new AllData();
                JSONObject jsonObject1 = Jposts.getJSONObject(i);
                if (jsonObject1.has("id")) {
                    allData.setId(jsonObject1.getString("id"));
                }
                if (jsonObject1.has("title")) {
                    allData.setTitle(Jsoup.parse(jsonObject1.getString("title")).text());
                    Log.e("TAG", "jsonAPIHome: " + jsonObject1.getString("title"));
                }
                if (jsonObject1.has("thumbnail")) {
                    String img = jsonObject1.getString("thumbnail");
                    if (img.equals("") || img.isEmpty()) {
                        img = "http://i.picresize.com/images/2017/01/02/lga09.png";
                    }

                    // Width hint first, then a size suffix after the last '-' is cut. The text
                    // from the last '.' onward is put back. Example: "x/img-300x200.jpg" becomes
                    // "x/img-300x200.jpg?w=550", then "x/img" + ".jpg?w=550". A URL without a
                    // size suffix is kept as it is.
                    img += "?w=" + 550;
                    String originalImage = img;

                    String format = "";
                    // The pattern must match the whole URL: a '-', a WIDTHxHEIGHT pair, a '.', and
                    // then no '/' or '-' up to the end. The appended ?w=550 is allowed because it
                    // has neither.
                    if (img.matches(".*-\\d+x\\d+\\.[^/-]*")) {
                        originalImage = img.substring(0, img.lastIndexOf("-"));
                        format = img.substring(img.lastIndexOf("."), img.length());
                    }
                    String finalImageUrl = originalImage + format;
                    Log.e("Image", finalImageUrl);
                    allData.setImg(finalImageUrl);
                }
                if (jsonObject1.has("date")) {
                    String date = jsonObject1.getString("date");
                    allData.setDatetime(date);
                }
                if(jsonObject1.has("categories")) {
                    String category_name = "Undefined";
                    allData.setCategory_name("Hello World");
                    // Here categories are an array of objects, and the first object's "title"
                    // names the post's category. An empty array gives "Undefined", and posts
                    // without the key get no category name from this block.
                    JSONArray categories = jsonObject1.getJSONArray("categories");
                    if(categories.length() > 0) {
                        JSONObject catobject = categories.getJSONObject(0);
                        if(categories.toString().equals("{}")){
                            category_name="NULL";
                        } else {
                            category_name = catobject.getString("title");
                        }
                    } else {
                        category_name = "Undefined";
                    }
                    if (category_name != null) {
                        allData.setCategory_name(Jsoup.parse(category_name).text());
                    }
                }
                if (jsonObject1.has("author")) {
                    JSONObject postauthor = jsonObject1.getJSONObject("author");
                    String author = postauthor.getString("name");
                    allData.setAuthor(author);
                }

                allDataList.add(allData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allDataList;
    }

    List<CategoryData> jsonAPIcategory() {
        try {

            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("categories");
            // Category totals come from "count" in this shape, not from "found".
            totalpagecount = jsonObject.getInt("count");
            for (int i = 0; i < array.length(); i++) {
                CategoryData allData = new CategoryData();
                JSONObject jsonObject1 = array.getJSONObject(i);
                if (jsonObject1.has("post_count")) {
                    allData.setCount(jsonObject1.getInt("post_count"));
                }
                if (jsonObject1.has("title")) {
                    allData.setTitle(Jsoup.parse(jsonObject1.getString("title")).text());
                }
                if (jsonObject1.has("id")) {
                    allData.setId(jsonObject1.getString("id"));
                }
                // slug is skipped when it is JSON null, because getString would otherwise return
                // the text "null".
                if (jsonObject1.has("slug")&&!jsonObject1.isNull("slug")) {
                    allData.setSlug(jsonObject1.getString("slug"));
                }


                RandColors randColors = new RandColors();
                allData.setColor(randColors.getRandomColor());
                categoryDatas.add(allData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryDatas;
    }

    /**
     * Comments are nested under "post" and have no separate total. The total is the number of
     * comments returned, so getTotalpagecount gives that number divided by 10. Names and parents are
     * top-level fields, and content is not trimmed.
     */
    List<CommentsData> jComments() {
        List<CommentsData> tempcomments = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("post");
            JSONArray jsonArray = jsonObject.getJSONArray("comments");
            totalpagecount = jsonArray.length();
            for (int u = 0; u < jsonArray.length(); u++) {
                CommentsData cd = new CommentsData();
                JSONObject jsonObject1 = jsonArray.getJSONObject(u);
                // name may be JSON null; such comments are left without a name.
                if (jsonObject1.has("name")&&!jsonObject1.isNull("name")) {
                    cd.setName(jsonObject1.getString("name"));
                }
                if (jsonObject1.has("date")) {
                    cd.setDatetime(jsonObject1.getString("date"));
                }
                if (jsonObject1.has("content")) {
                    cd.setContent(Jsoup.parse(jsonObject1.getString("content")).text());
                }
                // A reply carries the id of the comment it answers; 0 marks a top-level comment.
                cd.setParent(jsonObject1.optInt("parent"));
                tempcomments.add(cd);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return tempcomments;
    }


}
