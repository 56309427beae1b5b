/*
 * Starts Fresco and the Facebook SDK when the process starts, and keeps three references that
 * screens pass along. A caller stores a post and its page before opening the detail screen, and
 * stores the logged-in profile once it is known. Each reference starts null and lasts until
 * replaced.
 */
package ws.fbpage.skeleton;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;

import ws.fbpage.skeleton.model.PageInfo;
import ws.fbpage.skeleton.model.Post;
import ws.fbpage.skeleton.model.UserProfile;

/**
 * Holds the post that the detail screen shows, its page and the logged-in user's profile.
 */
public class AppApplication extends Application {
    private Post post;
    private PageInfo pageInfo;
    private UserProfile userProfile;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialized before any SimpleDraweeView, such as the comment avatar, is
        // inflated.
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(this);
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
