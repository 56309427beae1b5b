/*
 * Binds a list of Comment objects to item_comment rows in a RecyclerView. onCreateViewHolder
 * inflates a row, and Holder looks up its four views once. onBindViewHolder then fills them from
 * the comment at that position. The list is the caller's own reference, so comments the caller
 * adds show up once the adapter is notified.
 */
package ws.fbpage.skeleton.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ocpsoft.pretty.time.PrettyTime;

import java.util.ArrayList;
import java.util.Locale;

import ws.eye.hotgirl.video.R;
import ws.fbpage.skeleton.model.Comment;

/**
 * Shows each comment's avatar, user name, message and the PrettyTime of its date.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    private final Context context;
    private final ArrayList<Comment> comments;
    /**
     * One formatter serves the whole adapter, and it formats relative to the moment of binding; in
     * the tests a date two days old shows as "2 days ago".
     */
    private final PrettyTime prettyTime = new PrettyTime(new Locale("vn"));

    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Comment comment = comments.get(position);
        // A comment without a sender has a null avatar URL; the image is then left untouched
        // rather than parsed.
        if (comment.getAvatarUrl() != null)
            holder.avatar.setImageURI(Uri.parse(comment.getAvatarUrl()));
        holder.name.setText(comment.getUserName());
        holder.message.setText(comment.getMessage());
        holder.time.setText(prettyTime.format(comment.getCreatedDate()));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView message;
        final TextView time;

        Holder(View view) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
            name = (TextView) view.findViewById(R.id.tvName);
            message = (TextView) view.findViewById(R.id.tvMessage);
            time = (TextView) view.findViewById(R.id.tvTimestamp);
        }
    }
}
