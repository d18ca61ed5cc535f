package com.it.helthee.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The count on the app's launcher icon. The count is kept in SharedPreferences and sent to the
 * launcher with the badge broadcast that launchers supporting badges listen for.
 */
public class ShortcutBadger {

    private static final String PREFS_NAME = "shortcut_badger";
    private static final String KEY_COUNT = "badge_count";
    private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    private static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    private static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    private final Context context;

    private ShortcutBadger(Context context) {
        this.context = context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context.getApplicationContext());
    }

    public void count(int badgeCount) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_COUNT, badgeCount).apply();
        try {
            executeBadge(badgeCount);
        } catch (ShortcutBadgeException e) {
            Log.e(getClass().getName(), "Unable to execute badge: " + e.getMessage());
        }
    }

    public void remove() {
        count(0);
    }

    /**
     * Sends the count to the launcher activity of this package; fails when the package has none.
     */
    private void executeBadge(int badgeCount) throws ShortcutBadgeException {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
        if (component == null) {
            throw new ShortcutBadgeException("No launcher activity in " + context.getPackageName());
        }
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA_BADGE_COUNT, badgeCount);
        intent.putExtra(INTENT_EXTRA_PACKAGENAME, component.getPackageName());
        intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, component.getClassName());
        context.sendBroadcast(intent);
    }
}
