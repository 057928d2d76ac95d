/*
 * Holds app-wide helpers: unit conversions and screen size from the application's display metrics,
 * plus launchers for a URL, a web search or a store page. openUrl and webSearch drop empty input,
 * a null context and an activity that ActivityUtils reports as not alive. openMarket uses
 * isPackageInstalled to check for the store app, rewrites links into the store's detail form, and
 * hands plain web links to openUrl. Methods without a context argument use the GlobalApplication
 * instance.
 */
package com.renrazo.global.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.renrazo.global.R;
import com.renrazo.global.base.GlobalApplication;

public class AppUtil {

    public static int dpToPx(float dp) {
        Context app = GlobalApplication.getInstance();
        final float scale = app.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * scale);
    }

    public static int spToPx(float sp) {
        Context app = GlobalApplication.getInstance();
        // Follows the user's font-size setting as well as density, and truncates: 15 sp at a
        // scaled density of 2.625 is 39.375, which gives 39.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, app.getResources().getDisplayMetrics());
    }

    public static int getScreenHeight() {
        Context app = GlobalApplication.getInstance();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // Returns 0 when the window service is missing, so a caller sizing views gets 0
            // instead of a crash.
            return 0;
        }

        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes the areas used by system decorations such as the navigation bar,
        // and it follows the current orientation.
        display.getRealSize(point);
        return point.y;
    }

    public static int getScreenWidth() {
        Context app = GlobalApplication.getInstance();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }

        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    public static void openUrl(String url) {
        // Uses the application context, so the NEW_TASK flag added by the two-argument form is
        // what allows the launch.
        openUrl(GlobalApplication.getInstance(), url);
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (context == null) {
            return;
        }

         if (context instanceof Activity) {
             if (!ActivityUtils.isActivityAlive(context)) {
                 return;
             }
         }

        Uri webUri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
        // Required when context is not an activity, because starting an activity from any other
        // context without NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        boolean install = false;
        try {
            Context app = GlobalApplication.getInstance();
            // getPackageInfo throws NameNotFoundException for a package that isn't installed. That
            // exception is logged and install stays false.
            app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
            install = true;
        } catch (Exception e) {
            Logger.logException("MachineUtil", e);
        }

        return install;
    }

    public static void openMarket(Context context, String marketUrl, boolean fallbackOpenUrl) {
        if (context == null || TextUtils.isEmpty(marketUrl)) {
            return;
        }

        // Without the store app the link can only go to the browser, and only when fallbackOpenUrl
        // asks for it.
        if (!isPackageInstalled(context.getResources().getString(R.string.google_market_package))) {
            if (fallbackOpenUrl) {
                openUrl(context, marketUrl);
            }
            return;
        }

        // The link as given, for the browser when the market can't open it.
        String givenUrl = marketUrl;
        try {
            // A link already in the store's detail form is used as given, and every other form is
            // handled below.
            if (!marketUrl.startsWith(context.getResources().getString(R.string.google_market_app_detail))) {
                if (marketUrl.startsWith(context.getResources().getString(R.string.google_market_app_detail_browser_http))) {
                    marketUrl = marketUrl.substring(marketUrl.indexOf("") + "".length());
                } else if (marketUrl.startsWith(context.getResources().getString(R.string.google_market_app_detail_browser_https))) {
                    marketUrl = marketUrl.substring(marketUrl.indexOf("") + "".length());
                } else if (marketUrl.startsWith("http://") || marketUrl.startsWith("https://")) {
                    // Any other web link is opened in the browser instead of the store.
                    openUrl(context, marketUrl);
                    return;
                }

                // Text that is not a web link, such as a bare package id, gets the detail prefix
                // added in front.
                marketUrl = context.getResources().getString(R.string.google_market_app_detail) + marketUrl;
            }

            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            // Setting the package sends the intent only to the store app and not to a browser that
            // also handles the URI.
            marketIntent.setPackage(context.getResources().getString(R.string.google_market_package));
            if (context instanceof Activity) {
                // From an activity the store opens as a separate document with no history entry.
                // From any other context it needs NEW_TASK, and CLEAR_TASK empties that task
                // before the store starts.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(marketIntent);
        } catch (Exception e) {
            Logger.logException("MachineUtil", e);
            openUrl(context, givenUrl);
        }
    }

    /**
     * 发起网络搜索
     */
    public static void webSearch(Context context, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }

        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SearchManager.QUERY, query);
        // resolveActivity returns null when no app handles web search, and in that case nothing is
        // started.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 取得版本名称
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Stays null when the package manager can't find the app's own package. context is
            // used without a null check, so it must not be null.
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
