/*
 * Shows one page post in detail, with its counts, like and share actions, and a paged list of
 * comments. onCreate reads the post, page and user profile from the application object, binds the
 * views, wires the listeners, and then calls bindPost, which fills the header and starts loading
 * comments. Comments are fetched from the Graph API using a token built from string resources, and
 * further pages are requested through the paging request kept from the previous response. Posting
 * a comment first needs a logged-in user. If there is none, a login dialog runs, the profile is
 * fetched, and the comment is then added only to the local list.
 */
package ws.fbpage.skeleton.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ocpsoft.pretty.time.PrettyTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.drakeet.materialdialog.MaterialDialog;
import wind.studio.sdk.config.AppConfig;

import ws.eye.hotgirl.video.R;
import ws.fbpage.skeleton.AppApplication;
import ws.fbpage.skeleton.adapter.CommentAdapter;
import ws.fbpage.skeleton.model.Comment;
import ws.fbpage.skeleton.model.PageInfo;
import ws.fbpage.skeleton.model.Post;
import ws.fbpage.skeleton.model.UserProfile;
import ws.fbpage.skeleton.utils.CommentLayoutManager;
import ws.fbpage.skeleton.utils.MyRecyclerView;
import ws.fbpage.skeleton.utils.Urls;

public class FeedDetailStatusActivity extends AppCompatActivity {
    Post post;
    PageInfo pageInfo;
    UserProfile userProfile;
    ImageView avatarView;
    TextView nameView;
    TextView timestampView;
    TextView messageView;
    TextView likeCountView;
    TextView commentCountView;
    TextView shareCountView;
    LinearLayout likeLayout;
    ImageView likeIcon;
    ImageView likedIcon;
    TextView likeButton;
    LinearLayout shareLayout;
    LinearLayout commentLayout;
    TextView noLikeView;
    LinearLayout moreCommentLayout;
    ProgressBar progressBar;

    SimpleDraweeView imageOne;
    MyRecyclerView commentList;
    EditText commentInput;
    TextView postButton;

    /**
     * Holds the request for the next page of comments, taken from the last response. It is null
     * before the first page arrives and when a response has no next page, and loadComments resets
     * it.
     */
    GraphRequest nextPageRequest;
    PrettyTime prettyTime = new PrettyTime(new Locale("vn"));
    /**
     * Parses Graph timestamps and formats local ones; the five-letter zone pattern takes an offset
     * such as +0000.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    String pageId = "";
    String appId = "";
    String appAccessToken = "";
    String userId = "";
    /**
     * Built from resource strings in onCreate and used only to read comments, so comments load
     * even when no user has logged in.
     */
    AccessToken accessToken;
    CommentAdapter commentAdapter;
    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Receives login results from the dialog's LoginButton; onActivityResult must forward to it or
     * the login callback never fires.
     */
    final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeddetail_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        // bindPost and the comment code dereference post without a check, so the application must
        // hold a post before this activity starts; pageInfo and userProfile may be null.
        post = ((AppApplication) getApplicationContext()).getPost();
        pageInfo = ((AppApplication) getApplicationContext()).getPageInfo();
        userProfile = ((AppApplication) getApplicationContext()).getUserProfile();
        // A configured page id takes precedence over the bundled resource
        pageId = AppConfig.getInstance(this).getPageId().length() > 0 ? AppConfig.getInstance(this).getPageId() : getResources().getString(R.string.page_id);
        appId = getResources().getString(R.string.facebook_app_id);
        appAccessToken = getResources().getString(R.string.app_access_token);
        userId = getResources().getString(R.string.userId);

        // Only the token string, app id and user id are set; the remaining fields are passed as
        // null.
        accessToken = new AccessToken(appAccessToken, appId, userId, null, null, null, null, null);

        // Must run before the listeners below and bindPost, which all use the bound view fields.
        bindViews();
        moreCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreComments();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty or only whitespace is ignored.
                if (commentInput.getText().toString().trim().equals(""))
                    return;
                // Here the current access token is the logged-in user's session, not the
                // resource-built accessToken field. Without it, a login dialog is shown, and a
                // successful login continues through fetchUserProfile, which posts the comment
                // still in the input.
                if (AccessToken.getCurrentAccessToken() == null) {
                    final View view = getLayoutInflater().inflate(R.layout.dialog_login, null);
                    final MaterialDialog dialog = new MaterialDialog(FeedDetailStatusActivity.this).setContentView(view);
                    dialog.setCanceledOnTouchOutside(true);
                    ((LoginButton) view.findViewById(R.id.lnFacebookLogin)).registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    dialog.dismiss();
                                    fetchUserProfile();
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    postComment(commentInput.getText().toString().trim());
                }
            }
        });

        bindPost();
    }

    /**
     * Fills the header from pageInfo and post, shows the counts, sets the like and share handlers,
     * and then starts the first comment load.
     */
    void bindPost(){
        if (pageInfo != null) {
            avatarView.setImageURI(Uri.parse(pageInfo.getAvatarUrl()));
            nameView.setText(pageInfo.getName());
        }
        messageView.setText(post.getMessage());
        timestampView.setText(prettyTime.format(post.getCreatedDate()));

        // The no-likes text shows only when all three counts are zero. Each count view is shown
        // only when its count is positive, with singular wording at exactly 1, for example 1 gives
        // "1 Like" and 5 gives "5 Likes".
        if (post.getLikeCount() > 0 || post.getCommentCount() > 0 || post.getShareCount() > 0) {
            noLikeView.setVisibility(View.GONE);
            if (post.getLikeCount() > 0) {
                String likes_string = post.getLikeCount() == 1 ? "1 Like" : post.getLikeCount() + " Likes";
                likeCountView.setText(likes_string);
                likeCountView.setVisibility(View.VISIBLE);
            } else {
                likeCountView.setVisibility(View.GONE);
            }

            if (post.getCommentCount() > 0) {
                String comments_string = post.getCommentCount() == 1 ? "1 Comment" : post.getCommentCount() + " Comments";
                commentCountView.setText(comments_string);
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
            }

            if (post.getShareCount() > 0) {
                String sharesString = post.getShareCount() == 1 ? "1 Share" : post.getShareCount() + " Shares";
                shareCountView.setText(sharesString);
                shareCountView.setVisibility(View.VISIBLE);
            } else {
                shareCountView.setVisibility(View.GONE);
            }
        } else {
            noLikeView.setVisibility(View.VISIBLE);
        }
        if (post.isLiked()) {
            likedIcon.setVisibility(View.VISIBLE);
            likeIcon.setVisibility(View.GONE);
            likeButton.setTextColor(getResources().getColor(R.color.likedColor));
        } else {
            likedIcon.setVisibility(View.GONE);
            likeIcon.setVisibility(View.VISIBLE);
            likeButton.setTextColor(getResources().getColor(R.color.likeColor));
        }
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like toggle changes only the in-memory post and the views; no request is
                // made here. For example, a count of 1 that is unliked drops to 0, which hides the
                // like count view.
                post.setLiked(!post.isLiked());
                if (post.isLiked()) {
                    likedIcon.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.GONE);
                    likeButton.setTextColor(getResources().getColor(R.color.likedColor));
                    post.setLikeCount(post.getLikeCount()+1);
                    if (post.getLikeCount() > 0) {
                        String likes_string = post.getLikeCount() == 1 ? "1 Like" : post.getLikeCount() + " Likes";
                        likeCountView.setText(likes_string);
                        likeCountView.setVisibility(View.VISIBLE);
                    } else {
                        likeCountView.setVisibility(View.GONE);
                    }
                } else {
                    likedIcon.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.VISIBLE);
                    likeButton.setTextColor(getResources().getColor(R.color.likeColor));
                    post.setLikeCount(post.getLikeCount()-1);
                    if (post.getLikeCount() > 0) {
                        String likes_string = post.getLikeCount() == 1 ? "1 Like" : post.getLikeCount() + " Likes";
                        likeCountView.setText(likes_string);
                        likeCountView.setVisibility(View.VISIBLE);
                    } else {
                        likeCountView.setVisibility(View.GONE);
                    }
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the post's link through the SDK share dialog; the dialog gets only the
                // link, not the message.
                ShareLinkContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(post.getLink())).build();
                ShareDialog.show(FeedDetailStatusActivity.this, shareContent);
            }
        });

        loadComments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests id, name and picture for the logged-in user and does nothing when there is no
     * current token. On success it builds a UserProfile, stores it in the application, and posts
     * the comment still typed in the input. A response without a JSON body, or with any of these
     * fields missing, ends without posting.
     */
    void fetchUserProfile() {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest graphRequest = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            JSONObject profile = response.getJSONObject();
                            if (profile != null) {
                                try {
                                    String pictureUrl = profile.getJSONObject("picture").getJSONObject("data").getString("url");
                                    String userId = profile.getString("id");
                                    String userName = profile.getString("name");
                                    userProfile = new UserProfile();
                                    userProfile.setId(userId);
                                    userProfile.setName(userName);
                                    userProfile.setAvatarUrl(pictureUrl);
                                    ((AppApplication) getApplicationContext()).setUserProfile(userProfile);
                                    postComment(commentInput.getText().toString().trim());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,picture");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        }
    }

    /**
     * The message argument is not read; addLocalComment takes the text straight from the input.
     * That is why the input is cleared only after the local comment is added, since clearing first
     * would add an empty message. For example, a post with 2 comments shows "3 Comments"
     * afterwards.
     */
    public void postComment(String message) {
        post.setCommentCount(post.getCommentCount()+1);
        updateCommentCount();
        addLocalComment();
        commentInput.setText("");
        commentInput.clearFocus();
    }

    // Shows the typed comment in the list without sending it to the Graph API
    void addLocalComment() {
        Comment comment = new Comment();
        comment.setId("123");
        comment.setCommentCount(0);
        comment.setLikeCount(0);
        comment.setLiked(false);
        comment.setAvatarUrl(userProfile.getAvatarUrl());
        comment.setCreatedTime(dateFormat.format(new Date()));
        comment.setCreatedDate(new Date());
        comment.setMessage(commentInput.getText().toString().trim());
        comment.setUserName(userProfile.getName());
        comments.add(comment);
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(this, comments);
            CommentLayoutManager commentLayoutManager = new CommentLayoutManager(this);
            commentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            commentList.setLayoutManager(commentLayoutManager);
            commentList.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyItemInserted(comments.size()-1);
        }
        commentList.scrollToPosition(comments.size() - 1);
    }

    /**
     * Same wording rule as in bindPost: 0 hides the view, 1 gives "1 Comment", and 7 gives "7
     * Comments".
     */
    void updateCommentCount() {
        if (post.getCommentCount() > 0) {
            String comments_string = post.getCommentCount() == 1 ? "1 Comment" : post.getCommentCount() + " Comments";
            commentCountView.setText(comments_string);
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the first page of up to 20 comments asynchronously. The callback stores the
     * next-page request and appends the results to the shared comments list.
     */
    void loadComments() {
        nextPageRequest = null;
        GraphRequest request = new GraphRequest(accessToken, "/" + post.getId() + "/comments",
                null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response != null) {
                    nextPageRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                    appendComments(response);
                }
                // A fresh adapter and layout manager are installed once any comments exist. The
                // load-more row appears only while fewer comments are held than the post's count,
                // for example 20 loaded of 45.
                if (comments.size() > 0) {
                    commentAdapter = new CommentAdapter(FeedDetailStatusActivity.this, comments);
                    CommentLayoutManager commentLayoutManager = new CommentLayoutManager(FeedDetailStatusActivity.this);
                    commentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    commentList.setLayoutManager(commentLayoutManager);
                    commentList.setHasFixedSize(true);
                    commentList.setAdapter(commentAdapter);
                    if (comments.size() < post.getCommentCount()) {
                        moreCommentLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        Bundle params = new Bundle();
        params.putString("fields", "id,message,created_time,from,like_count,comment_count");
        params.putString("limit", "20");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Runs only when more comments are expected and a next-page request exists. It hides the
     * load-more row, shows the progress bar, and reuses the stored request with a new callback.
     */
    void loadMoreComments() {
        if (comments.size() < post.getCommentCount() && nextPageRequest != null) {
            moreCommentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (nextPageRequest != null) {
                nextPageRequest.setCallback(new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {
                            // Replaces the stored request before appending, so the following click
                            // fetches the page after this one. This becomes null when there is no
                            // further page.
                            nextPageRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                            appendComments(response);
                        }
                        if (comments.size() > 0) {
                            // Every row is refreshed instead of only the appended range. With 45
                            // comments expected, loads of 20, 40 and then 45 keep the row visible
                            // twice and hide it on the third.
                            commentAdapter.notifyDataSetChanged();
                            if (comments.size() < post.getCommentCount()) {
                                moreCommentLayout.setVisibility(View.VISIBLE);
                            } else {
                                moreCommentLayout.setVisibility(View.GONE);
                            }
                        }
                        // Hidden whatever the response was, so the spinner does not stay up after
                        // a failed page.
                        progressBar.setVisibility(View.GONE);
                    }
                });
                nextPageRequest.executeAsync();
            }
        }
    }

    /**
     * Turns each item in the response's data array into a Comment and appends it to comments. The
     * catch below takes every exception, so a bad item stops the loop: items before it stay added
     * and later ones are dropped.
     */
    void appendComments(GraphResponse response) {
        JSONObject list = response.getJSONObject();
        if (list != null) {
            try {
                JSONArray data = list.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    Comment comment = new Comment();
                    JSONObject item = data.getJSONObject(i);

                    comment.setId(item.getString("id"));
                    // optString and optInt give an empty string and 0 for missing message or count
                    // fields, instead of throwing like getString.
                    comment.setMessage(item.optString("message"));
                    // Comments without a from object get no user name, user id or avatar URL.
                    if (item.has("from")) {
                        comment.setUserName(item.getJSONObject("from").getString("name"));
                        String userId = item.getJSONObject("from").getString("id");
                        comment.setUserId(userId);
                        // The avatar URL is built by putting the commenter's id into a shared
                        // format string.
                        comment.setAvatarUrl(String.format(Urls.AVATAR_URL_FORMAT, userId));
                    }
                    String timestamp = item.getString("created_time");
                    comment.setCreatedTime(timestamp);
                    // A timestamp that does not match dateFormat falls back to the current time,
                    // so the relative time shown reads as just now.
                    try {
                        comment.setCreatedDate(dateFormat.parse(timestamp));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        comment.setCreatedDate(new Date());
                    }
                    comment.setLikeCount(item.optInt("like_count"));
                    comment.setCommentCount(item.optInt("comment_count"));
                    comments.add(comment);
                }
            } catch (Exception e) {
            }
        }
    }

    void bindViews() {
        // The avatar is cast to the drawee subclass, which bindPost relies on to load the page
        // avatar by URI.
        avatarView = (SimpleDraweeView) findViewById(R.id.ivAvatar);
        nameView = (TextView) findViewById(R.id.tvName);
        timestampView = (TextView) findViewById(R.id.tvTimestamp);
        messageView = (TextView) findViewById(R.id.tvMessage);
        noLikeView = (TextView) findViewById(R.id.tvNoLike);
        likeCountView = (TextView) findViewById(R.id.tvLike);
        commentCountView = (TextView) findViewById(R.id.tvComment);
        shareCountView = (TextView) findViewById(R.id.tvShare);

        likeLayout = (LinearLayout) findViewById(R.id.lnLike);
        likeIcon = (ImageView) findViewById(R.id.ivLike);
        likedIcon = (ImageView) findViewById(R.id.ivLiked);
        likeButton = (TextView) findViewById(R.id.btnLike);

        commentLayout = (LinearLayout) findViewById(R.id.lnComment);

        shareLayout = (LinearLayout) findViewById(R.id.lnShare);

        imageOne = (SimpleDraweeView) findViewById(R.id.ivImageOne);
        commentList = (MyRecyclerView) findViewById(R.id.rvComment);
        moreCommentLayout = (LinearLayout) findViewById(R.id.lnMoreComment);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        postButton = (TextView) findViewById(R.id.tvPost);
        commentInput = (EditText) findViewById(R.id.etComment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow closes the activity, yet every item is reported as handled.
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
