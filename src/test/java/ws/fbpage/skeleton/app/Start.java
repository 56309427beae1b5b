package ws.fbpage.skeleton.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import graph.GraphServer;
import ws.fbpage.skeleton.AppApplication;
import ws.fbpage.skeleton.model.PageInfo;
import ws.fbpage.skeleton.model.Post;

/**
 * The start: stands for the screen before this one. Reads a post and its page from a sample file
 * (-Dsample=..., stubs/sample.json by default), serves the file's comments and profile from the Graph
 * API stand-in, opens the post screen, waits for the comments and prints its visible texts.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Start {
    @Test
    public void show() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("sample", "stubs/sample.json"))), "UTF-8");
        JSONObject sample = new JSONObject(json);
        JSONObject p = sample.getJSONObject("post");
        Post post = new Post();
        post.setId(p.getString("id"));
        post.setMessage(p.getString("message"));
        post.setLink(p.getString("link"));
        post.setCreatedDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(p.getString("created_time")));
        post.setLikeCount(p.optInt("like_count"));
        post.setCommentCount(p.optInt("comment_count"));
        post.setShareCount(p.optInt("share_count"));
        post.setLiked(p.optBoolean("liked"));
        PageInfo page = new PageInfo();
        page.setName(sample.getJSONObject("page").getString("name"));
        page.setAvatarUrl(sample.getJSONObject("page").getString("avatar_url"));
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        app.setPost(post);
        app.setPageInfo(page);

        GraphServer.serve(json);
        FeedDetailStatusActivity activity = Robolectric.setupActivity(FeedDetailStatusActivity.class);
        idleUntil(() -> !activity.comments.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        texts(activity.getWindow().getDecorView(), new ArrayList<>()).forEach(System.out::println);
    }

    /** Runs the main looper until done holds (Graph callbacks arrive from a background thread), 5 s at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Adds the texts of the shown text views under view, in order. */
    static List<String> texts(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
