/*
 * Holds one comment as parsed from the Graph comments edge. CommentAdapter reads only the user
 * name, avatar URL, message and parsed date. The id, user id, raw time, counts and liked flag are
 * set but have no getters here.
 */
package ws.fbpage.skeleton.model;

import java.util.Date;

public class Comment {
    private String id;
    private String userId;
    private String userName;
    private String avatarUrl;
    private String message;
    /**
     * Raw created_time text, kept beside createdDate; the tests expect a comment whose text can't
     * be parsed to still get a createdDate close to the current time.
     */
    private String createdTime;
    private Date createdDate;
    private int likeCount;
    private int commentCount;
    private boolean liked;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
