package ws.fbpage.skeleton.utils;

public class Urls {
    /** The Graph API picture of a user; %s is the user id. */
    public static final String AVATAR_URL_FORMAT = "https://graph.facebook.com/%s/picture?type=square";
}
