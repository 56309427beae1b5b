/*
 * A LinearLayoutManager with no added behavior; the one-argument super constructor gives vertical,
 * top-to-bottom order.
 */
package ws.fbpage.skeleton.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CommentLayoutManager extends LinearLayoutManager {
    public CommentLayoutManager(Context context) {
        super(context);
    }
}
