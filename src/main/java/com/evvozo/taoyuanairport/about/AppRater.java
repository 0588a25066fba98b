/*
 * Decides when to ask the user to rate the app and opens the store listing. onAppLaunch, meant to
 * run on each launch, keeps a launch count and a first-launch time in the "app_rater" preferences
 * and shows the dialog once both thresholds are met. Choosing "no thanks" in the dialog stores the
 * flag that makes every later call return at once, so counting stops.
 */
package com.evvozo.taoyuanairport.about;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.evvozo.taoyuanairport.R;

public class AppRater {


    public static void onAppLaunch(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dont_show_again", false)) {
            return ;
        }
        SharedPreferences.Editor editor = prefs.edit();

        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        Long dateFirstLaunch = prefs.getLong("date_first_launch", 0);
        // Zero means no first launch has been recorded yet, so the first call stores the current
        // time.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", dateFirstLaunch);
        }

        // Example: if the first launch is on day 0, a seventh launch on day 2 shows nothing, while
        // every launch from day 3 on shows the dialog until "no thanks" is chosen.
        if (launchCount >= 7) {
            if (System.currentTimeMillis() >= dateFirstLaunch + (msPerDay * 3)) {
                showRateDialog(context, editor);
            }
        }

        editor.commit();
    }


    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evvozo.taoyuanairport")));
        } catch (ActivityNotFoundException e) {
            Log.e("AppRater", e.getMessage());
        }
    }


    /**
     * No item is preselected (-1), and picking any item dismisses the dialog. The indexes follow
     * the order of items. With a null editor, "no thanks" is not saved.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_rate_title));
        final String[] items = new String[] {
            context.getString(R.string.rate_this_app),
            context.getString(R.string.remind_me_later),
            context.getString(R.string.no_thanks)
        };
        builder.setSingleChoiceItems(items, -1, (dialog, which) -> {
            switch (which) {
                case 0:
                    openPlayStore(context);
                    break;
                case 1:
                    // Remind later: nothing to store
                    break;
                case 2:
                    if (editor != null) {
                        editor.putBoolean("dont_show_again", true);
                        editor.commit();
                    }
                    break;
                default:
                    break;
            }

            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private static final int msPerDay = 24 * 60 * 60 * 1000;
}
