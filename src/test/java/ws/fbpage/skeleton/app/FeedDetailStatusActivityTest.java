package ws.fbpage.skeleton.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import graph.GraphServer;
import ws.eye.hotgirl.video.R;
import ws.fbpage.skeleton.AppApplication;
import ws.fbpage.skeleton.model.PageInfo;
import ws.fbpage.skeleton.model.Comment;
import ws.fbpage.skeleton.model.Post;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailStatusActivityTest {
    AppApplication app;

    @Before
    public void setUp() throws Exception {
        app = (AppApplication) RuntimeEnvironment.getApplication();
        AccessToken.setCurrentAccessToken(null);
        GraphServer.serve("{}");
    }

    static final String TWO_DAYS_AGO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .format(new Date(System.currentTimeMillis() - 2 * 86400000L));

    /** Serves these comments of post 1_2 from the Graph stand-in. */
    static void serveComments(JSONObject... comments) throws Exception {
        GraphServer.serve(new JSONObject().put("1_2", new JSONObject().put("comments", new JSONArray(comments))).toString());
    }

    static JSONObject comment(int i) throws Exception {
        return new JSONObject().put("id", "c" + i).put("message", "Message " + i).put("created_time", TWO_DAYS_AGO)
                .put("from", new JSONObject().put("id", "50" + i).put("name", "User " + i))
                .put("like_count", 0).put("comment_count", 0);
    }

    FeedDetailStatusActivity openWithComments(int count) throws Exception {
        JSONObject[] comments = new JSONObject[count];
        for (int i = 0; i < count; i++)
            comments[i] = comment(i);
        serveComments(comments);
        FeedDetailStatusActivity a = open(post(0, count, 0, false));
        Start.idleUntil(() -> !a.comments.isEmpty());
        return a;
    }

    Post post(int likes, int comments, int shares, boolean liked) {
        Post post = new Post();
        post.setId("1_2");
        post.setMessage("Hello page");
        post.setLink("https://example.com/p/1_2");
        post.setCreatedDate(new Date(System.currentTimeMillis() - 2 * 86400000L));
        post.setLikeCount(likes);
        post.setCommentCount(comments);
        post.setShareCount(shares);
        post.setLiked(liked);
        return post;
    }

    FeedDetailStatusActivity open(Post post) {
        PageInfo page = new PageInfo();
        page.setName("The Page");
        page.setAvatarUrl("https://example.com/a.png");
        app.setPost(post);
        app.setPageInfo(page);
        return Robolectric.setupActivity(FeedDetailStatusActivity.class);
    }

    static String text(FeedDetailStatusActivity a, int id) {
        View view = a.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    void assertLiked(FeedDetailStatusActivity a, boolean liked) {
        assertEquals(liked, a.findViewById(R.id.ivLiked).getVisibility() == View.VISIBLE);
        assertEquals(!liked, a.findViewById(R.id.ivLike).getVisibility() == View.VISIBLE);
        assertEquals(a.getResources().getColor(liked ? R.color.likedColor : R.color.likeColor),
                ((TextView) a.findViewById(R.id.btnLike)).getCurrentTextColor());
    }

    @Test
    public void opensPostWithCountsRule() {
        FeedDetailStatusActivity a = open(post(1, 5, 2, true));
        assertEquals("The Page", text(a, R.id.tvName));
        assertEquals("Hello page", text(a, R.id.tvMessage));
        assertEquals("2 days ago", text(a, R.id.tvTimestamp));
        assertEquals("1 Like", text(a, R.id.tvLike));
        assertEquals("5 Comments", text(a, R.id.tvComment));
        assertEquals("2 Shares", text(a, R.id.tvShare));
        assertEquals(null, text(a, R.id.tvNoLike));
        assertLiked(a, true);

        a = open(post(3, 0, 1, false));
        assertEquals("3 Likes", text(a, R.id.tvLike));
        assertEquals(null, text(a, R.id.tvComment));
        assertEquals("1 Share", text(a, R.id.tvShare));
        assertLiked(a, false);

        a = open(post(0, 0, 0, false));
        assertEquals("Be the first to like this", text(a, R.id.tvNoLike));
    }

    @Test
    public void likeTogglesStateAndCount() {
        FeedDetailStatusActivity a = open(post(0, 1, 0, false));
        a.findViewById(R.id.lnLike).performClick();
        assertLiked(a, true);
        assertEquals("1 Like", text(a, R.id.tvLike));
        a.findViewById(R.id.lnLike).performClick();
        assertLiked(a, false);
        assertEquals(null, text(a, R.id.tvLike));
    }

    @Test
    public void shareOpensDialogWithLink() {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        FeedDetailStatusActivity a = open(post(0, 0, 0, false));
        a.findViewById(R.id.lnShare).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        assertEquals("https://example.com/p/1_2", started.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
    }

    @Test
    public void readsFirstPageOfComments() throws Exception {
        FeedDetailStatusActivity a = openWithComments(25);
        assertEquals(20, a.commentAdapter.getItemCount());
        View first = a.commentList.getChildAt(0);
        assertEquals("User 0", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Message 0", ((TextView) first.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("2 days ago", ((TextView) first.findViewById(R.id.tvTimestamp)).getText().toString());
        assertEquals("https://graph.facebook.com/500/picture?type=square", a.comments.get(0).getAvatarUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnMoreComment).getVisibility());
    }

    @Test
    public void loadsMoreCommentsUntilAll() throws Exception {
        FeedDetailStatusActivity a = openWithComments(25);
        a.findViewById(R.id.lnMoreComment).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar1).getVisibility());
        Start.idleUntil(() -> a.comments.size() == 25);
        assertEquals("Message 24", a.comments.get(24).getMessage());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lnMoreComment).getVisibility());
    }

    @Test
    public void appendCommentsKeepsCommentsWithoutSenderOrParsableTime() throws Exception {
        JSONObject noSender = comment(0);
        noSender.remove("from");
        serveComments(noSender, comment(1).put("created_time", "yesterday"));
        FeedDetailStatusActivity a = open(post(0, 2, 0, false));
        Start.idleUntil(() -> a.comments.size() == 2);
        Comment first = a.comments.get(0);
        assertNull(first.getUserName());
        assertNull(first.getAvatarUrl());
        assertEquals("User 1", a.comments.get(1).getUserName());
        assertTrue(System.currentTimeMillis() - a.comments.get(1).getCreatedDate().getTime() < 60000);
    }

    @Test
    public void upButtonCloses() {
        FeedDetailStatusActivity a = open(post(0, 0, 0, false));
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }
}
