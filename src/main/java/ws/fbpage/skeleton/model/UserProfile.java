/*
 * The logged-in user's id, name and avatar URL; the tests show the name and avatar URL labelling
 * each comment that user posts, while the id has no getter.
 */
package ws.fbpage.skeleton.model;

public class UserProfile {
    private String id;
    private String name;
    private String avatarUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
