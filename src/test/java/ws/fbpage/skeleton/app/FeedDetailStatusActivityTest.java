/*
 * Robolectric tests of the post detail screen. Each test builds post 1_2 and its page, stores them
 * in AppApplication, starts FeedDetailStatusActivity and reads the shown texts in screen order
 * through Start.texts, so one string checks both content and order. Comments and the "me" profile
 * come from GraphServer, which must get its JSON before the activity opens. Answers arrive off the
 * main thread, so tests wait with Start.idleUntil.
 */
package ws.fbpage.skeleton.app;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import graph.GraphServer;
import ws.eye.hotgirl.video.R;
import ws.fbpage.skeleton.AppApplication;
import ws.fbpage.skeleton.model.PageInfo;
import ws.fbpage.skeleton.model.Post;
import ws.fbpage.skeleton.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailStatusActivityTest {
    /**
     * Computed once when the class loads; the post date and every comment's created_time use it,
     * so both render as "2 days ago".
     */
    static final Date TWO_DAYS_AGO = new Date(System.currentTimeMillis() - 2 * 86400000L);
    AppApplication app;

    @Before
    public void setUp() throws Exception {
        app = (AppApplication) RuntimeEnvironment.getApplication();
        AccessToken.setCurrentAccessToken(null);
        // With "{}" every Graph request fails to find its object and GraphServer answers {}, so no
        // comments load unless a test serves some.
        GraphServer.serve("{}");
    }

    FeedDetailStatusActivity open(int likes, int comments, int shares, boolean liked) {
        Post post = new Post();
        post.setId("1_2");
        post.setMessage("Hello page");
        post.setLink("https://example.com/p/1_2");
        post.setCreatedDate(TWO_DAYS_AGO);
        post.setLikeCount(likes);
        post.setCommentCount(comments);
        post.setShareCount(shares);
        post.setLiked(liked);
        PageInfo page = new PageInfo();
        page.setName("The Page");
        page.setAvatarUrl("https://example.com/a.png");
        app.setPost(post);
        app.setPageInfo(page);
        // setupActivity runs create, start and resume, so the activity reads the post and page
        // stored just above while starting.
        return Robolectric.setupActivity(FeedDetailStatusActivity.class);
    }

    static String screen(Activity a) {
        // Runs posted main-thread work first so the texts reflect pending updates; the list's
        // toString gives the "[a, b, ...]" form the assertions match.
        shadowOf(a.getMainLooper()).idle();
        return Start.texts(a.getWindow().getDecorView(), new ArrayList<>()).toString();
    }

    static void assertLiked(FeedDetailStatusActivity a, boolean liked) {
        assertEquals(liked, a.findViewById(R.id.ivLiked).isShown());
        assertEquals(!liked, a.findViewById(R.id.ivLike).isShown());
        assertEquals(a.getResources().getColor(liked ? R.color.likedColor : R.color.likeColor),
                ((TextView) a.findViewById(R.id.btnLike)).getCurrentTextColor());
    }

    /** Comments whose one at index i is "Message i" from user 50i, "User i". */
    static JSONArray comments(int count) throws Exception {
        JSONArray comments = new JSONArray();
        // Sender ids are "50" followed by the index, so comment 0 comes from user 500 and gets the
        // avatar URL .../500/picture. Dates use the numeric-offset pattern, which renders as "2
        // days ago".
        for (int i = 0; i < count; i++)
            comments.put(new JSONObject().put("id", "c" + i).put("message", "Message " + i)
                    .put("created_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(TWO_DAYS_AGO))
                    .put("from", new JSONObject().put("id", "50" + i).put("name", "User " + i))
                    .put("like_count", 0).put("comment_count", 0));
        return comments;
    }

    /** Opens post 1_2 with these comments served by the Graph stand-in, once they are loaded. */
    FeedDetailStatusActivity openWith(JSONArray comments) throws Exception {
        // Served before open because the activity asks for post 1_2's comments edge while
        // starting.
        GraphServer.serve(new JSONObject().put("1_2", new JSONObject().put("comments", comments)).toString());
        FeedDetailStatusActivity a = open(0, comments.length(), 0, false);
        // idleUntil gives up after about five seconds without failing, so a load that never
        // arrives shows up as a failed assertion afterwards.
        Start.idleUntil(() -> !a.comments.isEmpty());
        return a;
    }

    @Test
    public void opensPostWithCountsRule() {
        FeedDetailStatusActivity a = open(1, 5, 2, true);
        // Counts follow singular and plural: "1 Like", "5 Comments", "2 Shares". The full list
        // also pins the order from header to comment box.
        assertEquals("[The Page, 2 days ago, Hello page, 1 Like, 5 Comments, 2 Shares, Like, Comment, Share, Post]", screen(a));
        assertLiked(a, true);
        a = open(3, 0, 1, false);
        // With zero comments the comment count is left out, so "3 Likes" runs straight into "1
        // Share".
        assertThat(screen(a), containsString("Hello page, 3 Likes, 1 Share, Like"));
        assertLiked(a, false);
        // With zero likes the count is replaced by the prompt rather than showing "0 Likes".
        assertThat(screen(open(0, 0, 0, false)), containsString("Hello page, Be the first to like this, Like"));
    }

    @Test
    public void likeTogglesStateAndCount() {
        FeedDetailStatusActivity a = open(0, 1, 0, false);
        // Liking from 0 raises the shown count to "1 Like" and switches the icons and color.
        a.findViewById(R.id.lnLike).performClick();
        assertLiked(a, true);
        assertThat(screen(a), containsString("Hello page, 1 Like, 1 Comment, Like"));
        // Unliking back to 0 hides the like text altogether, rather than showing the prompt a post
        // opened with zero likes gets.
        a.findViewById(R.id.lnLike).performClick();
        assertLiked(a, false);
        assertThat(screen(a), containsString("Hello page, 1 Comment, Like"));
    }

    @Test
    public void shareOpensDialogWithLink() {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        FeedDetailStatusActivity a = open(0, 0, 0, false);
        a.findViewById(R.id.lnShare).performClick();
        // The share dialog launches Facebook's own activity; the link arrives in the params bundle
        // of its method arguments.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        assertEquals("https://example.com/p/1_2", started.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
    }

    @Test
    public void readsFirstPageOfComments() throws Exception {
        FeedDetailStatusActivity a = openWith(comments(25));
        // Of 25 comments only the first page of 20 is shown, and the "View more comments" row
        // appears above them.
        assertEquals(20, a.commentAdapter.getItemCount());
        assertThat(screen(a), containsString("View more comments, User 0, Message 0, 2 days ago, Post]"));
        assertEquals("https://graph.facebook.com/500/picture?type=square", a.comments.get(0).getAvatarUrl());
    }

    @Test
    public void loadsMoreCommentsUntilAll() throws Exception {
        FeedDetailStatusActivity a = openWith(comments(25));
        a.findViewById(R.id.lnMoreComment).performClick();
        // The progress bar shows as soon as the row is clicked, before the next page arrives.
        assertTrue(a.findViewById(R.id.progressBar1).isShown());
        Start.idleUntil(() -> a.comments.size() == 25);
        assertEquals("Message 24", a.comments.get(24).getMessage());
        // The last page of 5 comes with no next link, so both the progress bar and the more row
        // hide.
        assertFalse(a.findViewById(R.id.progressBar1).isShown() || a.findViewById(R.id.lnMoreComment).isShown());
    }

    @Test
    public void appendCommentsKeepsCommentsWithoutSenderMessageCountsOrParsableTime() throws Exception {
        JSONArray comments = comments(3);
        // Comment 0 loses its sender, message and like count, and comment 1 gets a time that can't
        // be parsed; all three must still be kept.
        comments.getJSONObject(0).remove("from");
        comments.getJSONObject(0).remove("message");
        comments.getJSONObject(0).remove("like_count");
        comments.getJSONObject(1).put("created_time", "yesterday");
        FeedDetailStatusActivity a = openWith(comments);
        assertNull(a.comments.get(0).getUserName());
        assertNull(a.comments.get(0).getAvatarUrl());
        assertEquals("User 1", a.comments.get(1).getUserName());
        // An unparsable time falls back to a date within a minute of now.
        assertTrue(System.currentTimeMillis() - a.comments.get(1).getCreatedDate().getTime() < 60000);
        assertEquals("Message 2", a.comments.get(2).getMessage());
    }

    static AccessToken userToken() {
        // Token string, application id "0", user id "900" and the public_profile permission; the
        // remaining arguments are null.
        return new AccessToken("user-token", "0", "900", Collections.singleton("public_profile"), null, null, null, null);
    }

    static void type(FeedDetailStatusActivity a, String text) {
        ((TextView) a.findViewById(R.id.etComment)).setText(text);
        a.findViewById(R.id.tvPost).performClick();
    }

    @Test
    public void postsCommentWhileLoggedIn() {
        AccessToken.setCurrentAccessToken(userToken());
        UserProfile profile = new UserProfile();
        profile.setName("Sam Reader");
        app.setUserProfile(profile);
        FeedDetailStatusActivity a = open(0, 1, 0, false);
        type(a, "   ");
        assertTrue(a.comments.isEmpty());
        type(a, " Nice post ");
        // The text is trimmed, labelled with the stored profile's name and dated "moments ago",
        // and the comment count rises from 1 to 2.
        assertThat(screen(a), containsString("2 Comments, Like, Comment, Share, Sam Reader, Nice post, moments ago, Post]"));
    }

    @Test
    public void postsCommentAfterLogin() throws Exception {
        // Answers for "me"; the single-quoted JSON is accepted by org.json's lenient parser.
        GraphServer.serve("{'me': {'id': '900', 'name': 'Sam Reader', 'picture': {'data': {'url': 'https://example.com/sam.png'}}}}");
        app.setUserProfile(null);
        FeedDetailStatusActivity a = open(0, 0, 0, false);
        // With no token and no profile, posting opens the login dialog instead of adding the
        // comment.
        type(a, "First!");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lnFacebookLogin).performClick();
        // A cancelled login closes the dialog and posts nothing.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(!dialog.isShowing() && a.comments.isEmpty());

        // The field still holds "First!", so posting again reopens the dialog with the same text.
        a.findViewById(R.id.tvPost).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lnFacebookLogin).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        // A successful login result makes the activity fetch "me" and store that profile in
        // AppApplication. It then posts the waiting comment with the profile's picture URL.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, LoginStandIn.success(login, userToken()));
        Start.idleUntil(() -> !a.comments.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals("Sam Reader", app.getUserProfile().getName());
        assertEquals("First!", a.comments.get(0).getMessage());
        assertEquals("https://example.com/sam.png", a.comments.get(0).getAvatarUrl());
        // Once logged in, a further comment posts directly with the stored profile, without a
        // dialog.
        type(a, "Second");
        assertThat(screen(a), containsString("2 Comments, Like, Comment, Share, Sam Reader, Second, moments ago, Post]"));
    }

    @Test
    public void upButtonCloses() {
        FeedDetailStatusActivity a = open(0, 0, 0, false);
        // Selecting the home item, as the action bar's up button does, finishes the activity.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }
}
