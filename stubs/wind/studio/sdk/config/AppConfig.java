package wind.studio.sdk.config;

import android.content.Context;

/**
 * Stand-in for the maker's config SDK, which is not served: the page id configured on the device,
 * kept in SharedPreferences "app_config" under "page_id"; "" when none is set.
 */
public class AppConfig {
    private final Context context;

    private AppConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    public String getPageId() {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("page_id", "");
    }
}
