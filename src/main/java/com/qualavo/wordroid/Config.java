package com.qualavo.wordroid;

/**
 * Site-wide constants. Every endpoint below is built during class initialisation by concatenating
 * SITE_URL, so changing SITE_URL retargets all of them at once.
 */
public class Config {
    //Change these values to change your blog
    public static final String SITE_URL = "sample-blog.example";
    static final boolean fullSizeImage = true;

    //Categories on home
    static final String[] categoriesOnHome = {};

    static final String apiBase = "api";

    //API:1 hpLatest:Home page latest post list, singlePost:Loads single post
    //categorylist:Loads category list, categoryPostList:Loads posts of a category
    static final String hpLatest = "https://public-api.wordpress.com/rest/v1.1/sites/" + SITE_URL + "/posts/?number=10&fields=ID,title,featured_image,date,categories,author&page=";
    /**
     * The post ID is appended directly after the trailing slash.
     */
    static final String singlePost = "https://public-api.wordpress.com/rest/v1.1/sites/" + SITE_URL + "/posts/";
    /**
     * The post slug is appended directly after "slug:", with no separator.
     */
    static final String singleFromSlug = "https://public-api.wordpress.com/rest/v1.1/sites/" + SITE_URL + "/posts/slug:";
    /**
     * This uses the v1 endpoint, not v1.1 like the post URLs. The string ends in page=, so callers
     * append a page number; with number=10, page 3 returns categories 21 to 30.
     */
    static final String categorylist = "https://public-api.wordpress.com/rest/v1/sites/" + SITE_URL + "/categories/?number=10&fields=ID,name,post_count&page=";
    /**
     * Callers append a category after category=. Unlike hpLatest, this string has no page
     * parameter.
     */
    static final String categoryPostList = "https://public-api.wordpress.com/rest/v1.1/sites/" + SITE_URL + "/posts/?number=10&fields=ID,title,featured_image,date,categories,author&category=";
    /**
     * The search term becomes the last query value. Nothing here URL-encodes it, so it must be
     * encoded before it is appended.
     */
    static final String searchPostList = "https://public-api.wordpress.com/rest/v1.1/sites/" + SITE_URL + "/posts/?number=10&fields=ID,title,featured_image,date,categories,author&search=";

    //API:2 freshlyPressedPostUrl
    static final String freshlyPressedPostUrl = "";

    //API:3 hotItems:Latest 8 item on hot slider
    static final String hotItems = "https://public-api.wordpress.com/rest/v1.1/sites/" + SITE_URL + "/posts/?number="
            + Config.HOT_ITEM_COUNT + "&fields=ID,title,featured_image,date,categories,author&page=";
    /**
     * This is a compile-time constant, so the qualified forward reference in hotItems is inlined
     * as 8. If the value stopped being a constant, hotItems would be built while this field still
     * read 0.
     */
    static final int HOT_ITEM_COUNT = 8;

    //API4:carousel:Display first 5 posts of a category
    static final String carouselPostUrl = "http://" + SITE_URL + "/api/get_category_posts/?number=" + Config.CAROUSEL_ITEM_COUNT
            + "&include=id,title,thumbnail,date,categories,author&slug=" + "\u0bb5\u0ba3\u0bbf\u0b95\u0bae\u0bcd" + "&page=";
    static final String carousel = "https://public-api.wordpress.com/rest/v1.1/sites/" + SITE_URL + "/posts/?number="
            + Config.CAROUSEL_ITEM_COUNT + "&fields=ID,title,featured_image,date,categories,author&page=";
    /**
     * This is inlined into carousel, carouselPostUrl and jcarousel as number=5 or count=5. The
     * same compile-time-constant rule as HOT_ITEM_COUNT applies.
     */
    static final int CAROUSEL_ITEM_COUNT = 5;

    //API5: horizontalScrollingPostUrl:Similar to carousel,but in horizontal direction
    static final String horizontalScrollingPostUrl = "http://" + SITE_URL + "/api/get_category_posts/?number=" + 10
            + "&include=id,title,thumbnail,date,categories,author&slug=" + "\u0bb5\u0ba3\u0bbf\u0b95\u0bae\u0bcd" + "&page=";

    //API6: PER_PAGE:Number of posts to show in a category page or "Loading..." page
    static final int PER_PAGE = 10;

    //disableSignUpSignIn:Disable the registration/Signing up through the app
    static final boolean disableSignUpSignIn = true;
    static final boolean useJetpack = false;
    //AdMob:
    static final boolean disableBannerAd = false;
    static final boolean disbleInterstitialAd = true;
    static final boolean disableIntroScreen = true;
    //Shared preferences:
    public static final String SHARED_PREF = "wpAndroid_sample-blog.example";

    /**
     * These are action names shared between broadcast senders and receivers. IntroActivity filters
     * on PUSH_NOTIFICATION.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    /**
     * Every screen posts every push under this ID, so a new push replaces the visible
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    static final String suggestionPrefs = "suggestions";
    // Global topic to receive app wide push notifications
    static final String TOPIC_GLOBAL = "global";



    //JSON-API
    static final String jcatList = "https://" + SITE_URL + "/api/get_category_index/?number=" + 10
            + "&include=id,title,post_count&page=";
    /**
     * The page size here is a literal 10, so changing PER_PAGE leaves it unchanged.
     */
    static final String jlatest = "https://" + SITE_URL + "/api/get_recent_posts/?count="+10
            + "&include=id,title,thumbnail,date,categories,author&page=";
    static final String jsinglePost = "https://" + SITE_URL + "/api/get_post/";
    /**
     * The post ID is appended after id=.
     */
    static final String jComment = "https://" + SITE_URL + "/api/get_post/?include=comments&id=";
    /**
     * The post ID is appended after post_id=, and any further parameters follow it.
     */
    static final String postComment = "https://" + SITE_URL + "/api/respond/submit_comment/?post_id=";
    static final String jcarousel = "https://" + SITE_URL + "/api/get_recent_posts/?count=" + CAROUSEL_ITEM_COUNT
            + "&include=id,title,thumbnail,date,categories,author&page=";
    static final String jhotItems = "https://" + SITE_URL + "/api/get_recent_posts/?count=" + HOT_ITEM_COUNT
            + "&include=id,title,thumbnail,date,categories,author&page=";
    static final String jSearch = "https://" + SITE_URL + "/api/get_search_results/?count="+10
            + "&include=id,title,thumbnail,date,categories,author&search=";
    /**
     * The page size follows PER_PAGE, so this endpoint's pagination changes whenever PER_PAGE
     * does.
     */
    static final String jCategoryPosts = "https://" + SITE_URL + "/api/get_category_posts/?count="+PER_PAGE
            + "&include=id,title,thumbnail,date,categories,author&page=";
}
