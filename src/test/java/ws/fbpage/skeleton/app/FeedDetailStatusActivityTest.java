package ws.fbpage.skeleton.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

import ws.eye.hotgirl.video.R;
import ws.fbpage.skeleton.AppApplication;
import ws.fbpage.skeleton.model.PageInfo;
import ws.fbpage.skeleton.model.Post;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailStatusActivityTest {
    AppApplication app;

    @Before
    public void setUp() {
        app = (AppApplication) RuntimeEnvironment.getApplication();
        AccessToken.setCurrentAccessToken(null);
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
    public void upButtonCloses() {
        FeedDetailStatusActivity a = open(post(0, 0, 0, false));
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }
}
