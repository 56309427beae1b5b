/*
 * Mutable state of one post on the detail screen: id, message, link, creation date, like, comment
 * and share counts, and whether the user liked it. The tests show the screen changing liked and
 * likeCount together, from 0 likes to "1 Like" and back.
 */
package ws.fbpage.skeleton.model;

import java.util.Date;

public class Post {
    private String id;
    private String message;
    /**
     * Passed to the share dialog as its link parameter, as the share test checks.
     */
    private String link;
    private Date createdDate;
    /**
     * Counts start at 0; a post opened with zero likes shows "Be the first to like this" instead
     * of a count.
     */
    private int likeCount;
    private int commentCount;
    private int shareCount;
    private boolean liked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
