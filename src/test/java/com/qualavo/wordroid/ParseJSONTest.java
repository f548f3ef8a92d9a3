/*
 * Unit tests of ParseJSON over literal JSON strings. One group uses the JSON API methods
 * jsonAPIHome, jsonAPIcategory and jComments; the other uses the REST methods jetpackHome,
 * categoryList and parseComments. Each case builds a parser on one reply, calls one list method
 * and reads getTotalpagecount after it. The cases cover HTML entities and tags, thumbnail size
 * suffixes, empty or missing images and categories, comment parents, and page counts with and
 * without a pages field.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.qualavo.wordroid.models.AllData;
import com.qualavo.wordroid.models.CommentsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Both API shapes that ParseJSON reads: the site's JSON API and the WordPress.com REST shape.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseJSONTest {

    @Test
    public void jsonApiPostsAndPageCount() {
        ParseJSON pj = new ParseJSON("{\"count\":2,\"count_total\":23,\"pages\":3,\"posts\":["
                + "{\"id\":7,\"title\":\"Tea &amp; Toast\",\"thumbnail\":\"https://s.example/up/tea-300x200.jpg\","
                + "\"date\":\"2017-01-02 10:00:00\",\"categories\":[{\"title\":\"Food\"},{\"title\":\"Home\"}],"
                + "\"author\":{\"name\":\"Ann\"}},"
                + "{\"id\":8,\"title\":\"Bare\",\"thumbnail\":\"\",\"categories\":[]},"
                + "{\"id\":9,\"thumbnail\":\"https://my-site.example/wp-content/up/photo.jpg\"}]}");
        List<AllData> posts = pj.jsonAPIHome();
        // When a pages field is present, it is used as the page count unchanged: 3.
        assertEquals(3, pj.getTotalpagecount(), 0);
        AllData first = posts.get(0);
        assertEquals("7", first.getId());
        // The HTML entity in the title is decoded to a plain ampersand.
        assertEquals("Tea & Toast", first.getTitle());
        // the size suffix after the last '-' is cut and the width hint kept
        assertEquals("https://s.example/up/tea.jpg?w=550", first.getImg());
        assertEquals("2017-01-02 10:00:00", first.getDatetime());
        assertEquals("Food", first.getCategory_name());
        assertEquals("Ann", first.getAuthor());
        // An empty categories array gives the name Undefined.
        assertEquals("Undefined", posts.get(1).getCategory_name());
        // a URL without a size suffix is kept whole, hyphens and all
        assertEquals("http://i.picresize.com/images/2017/01/02/lga09.png?w=550", posts.get(1).getImg());
        // Here the only '-' is in the host, before the file name, and nothing is cut.
        assertEquals("https://my-site.example/wp-content/up/photo.jpg?w=550", posts.get(2).getImg());

        // without "pages" the total is a post count, read as pages of 10
        ParseJSON noPages = new ParseJSON("{\"count\":0,\"count_total\":23,\"posts\":[]}");
        assertEquals(0, noPages.jsonAPIHome().size());
        // 23 posts over 10 per page gives 2.3, kept as a fraction and not rounded up.
        assertEquals(2.3, noPages.getTotalpagecount(), 1e-9);
    }

    @Test
    public void restPostsAndPageCount() {
        ParseJSON pj = new ParseJSON("{\"found\":15,\"posts\":["
                + "{\"ID\":5,\"title\":\"Hi\",\"featured_image\":\"https://s.example/a.jpg\",\"date\":\"d\","
                + "\"categories\":{\"Travel\":{}},\"author\":{\"name\":\"Bo\"}},"
                + "{\"ID\":6,\"title\":\"No image\",\"featured_image\":\"\",\"categories\":{}},"
                + "{\"ID\":9,\"title\":\"Null categories\",\"categories\":null}]}");
        List<AllData> posts = pj.jetpackHome();
        // found 15 over 10 per page gives 1.5.
        assertEquals(1.5, pj.getTotalpagecount(), 1e-9);
        assertEquals("5", posts.get(0).getId());
        assertEquals("https://s.example/a.jpg?w=550", posts.get(0).getImg());
        // The category name is the key inside the categories object.
        assertEquals("Travel", posts.get(0).getCategory_name());
        assertEquals("Bo", posts.get(0).getAuthor());
        // An empty featured_image falls back to the same fixed image as in the JSON API shape,
        // with the width hint added.
        assertEquals("http://i.picresize.com/images/2017/01/02/lga09.png?w=550", posts.get(1).getImg());
        // An empty categories object gives NULL, whereas a null categories field gives Undefined.
        assertEquals("NULL", posts.get(1).getCategory_name());
        assertEquals("Undefined", posts.get(2).getCategory_name());
    }

    @Test
    public void categoriesOfBothShapes() {
        ParseJSON json = new ParseJSON("{\"count\":2,\"categories\":["
                + "{\"id\":1,\"slug\":\"tech\",\"title\":\"Tech\",\"post_count\":13},{\"id\":2,\"slug\":null,\"title\":\"Art\"}]}");
        List<CategoryData> categories = json.jsonAPIcategory();
        // A count of 2 categories over 10 per page gives 0.2.
        assertEquals(0.2, json.getTotalpagecount(), 1e-9);
        assertEquals("Tech", categories.get(0).getTitle());
        assertEquals("tech", categories.get(0).getSlug());
        assertEquals("1", categories.get(0).getId());
        assertEquals(13, categories.get(0).getCount());
        // A JSON null slug comes back as a Java null, not as the text null.
        assertEquals(null, categories.get(1).getSlug());
        // every category gets a palette colour, which names a theme
        assertNotEquals("", new RandColors().getColorByRes(categories.get(1).getColor()));

        ParseJSON rest = new ParseJSON("{\"found\":31,\"categories\":[{\"ID\":4,\"name\":\"News\",\"post_count\":2}]}");
        CategoryData news = rest.categoryList().get(0);
        // found 31 over 10 per page gives 3.1.
        assertEquals(3.1, rest.getTotalpagecount(), 1e-9);
        assertEquals("News", news.getTitle());
        assertEquals("4", news.getId());
        assertEquals(2, news.getCount());
    }

    @Test
    public void commentsOfBothShapes() {
        List<CommentsData> json = new ParseJSON("{\"post\":{\"comments\":["
                + "{\"name\":\"Ann\",\"date\":\"2017-03-24 10:12:00\",\"content\":\"<p>Nice</p>\",\"parent\":0},"
                + "{\"name\":\"Bo\",\"date\":\"2017-03-24 11:00:00\",\"content\":\"Thanks\",\"parent\":1001}]}}").jComments();
        assertEquals("Ann", json.get(0).getName());
        // HTML tags are stripped from comment content.
        assertEquals("Nice", json.get(0).getContent());
        assertEquals(0, json.get(0).getParent());
        // A numeric parent is kept as given, and 0 marks a top-level comment.
        assertEquals(1001, json.get(1).getParent());

        ParseJSON rest = new ParseJSON("{\"found\":2,\"comments\":["
                + "{\"author\":{\"name\":\"Cy\",\"avatar_URL\":\"https://a.example/c.png\"},\"date\":\"d\","
                + "\"content\":\"<p>Hello</p>\\n\",\"parent\":{\"ID\":40}},"
                + "{\"author\":{\"name\":\"Di\"},\"content\":\"Top\\n\\n\",\"parent\":false},"
                + "{\"author\":{\"name\":\"Ed\"},\"content\":\"\"}]}");
        List<CommentsData> comments = rest.parseComments();
        // found 2 over 10 per page gives 0.2.
        assertEquals(0.2, rest.getTotalpagecount(), 1e-9);
        assertEquals("Cy", comments.get(0).getName());
        // The avatar link is read from inside the author object.
        assertEquals("https://a.example/c.png", comments.get(0).getAvatarUrl());
        // the last two characters are cut before the HTML is stripped
        assertEquals("Hello", comments.get(0).getContent());
        assertEquals(40, comments.get(0).getParent());
        // A parent of false is read as 0, the same as a top-level comment.
        assertEquals(0, comments.get(1).getParent());
        // Empty content stays empty, even though two characters are normally cut.
        assertEquals("", comments.get(2).getContent());
    }
}
