/*
 * Reacts to the main weather app being installed or removed by switching the widget between its
 * two modes. The package name is read from the broadcast's data URI, and the receiver ignores
 * every package except WidgetUtils.MAIN_APP_PACKAGE. On install it tells WidgetProvider to show
 * the settings button, then opens the app and starts the periodic refresh. On removal it tells
 * WidgetProvider to go back to the logo button and the default tap action.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.DebugLog;
import com.brinedor.weather.widget.util.WidgetUtils;

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package as a "package:<name>" URI, so a missing URI leaves
        // nothing to match against.
        if (intent == null || intent.getData() == null) {
            return;
        }

        String action = intent.getAction();
        // For "package:com.example.app" the scheme-specific part is "com.example.app".
        String packageName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED: {//安装
                if (WidgetUtils.MAIN_APP_PACKAGE.equals(packageName)) {
                    //激活主天气应用 点击桌面小部件操作
                    DebugLog.log("激活天气主app");
                    // This is a plain broadcast, handled in WidgetProvider.onReceive, which swaps
                    // the settings button in and rebinds the tap action.
                    WidgetProvider.sendAction(context, "com.weather.widget.weatherapplication.INSTALLED_MAINAPP");

                    //启动天气主app
                    if (WidgetUtils.isMainAppInstalled(context)) {
                        PackageManager packageManager = context.getPackageManager();
                        // A missing launch intent or a refused start is caught and ignored, so the
                        // refresh scheduling below still runs.
                        try {
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(WidgetUtils.MAIN_APP_PACKAGE);
                            launchIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(launchIntent);
                        } catch (Exception e) {
                        }

                        //启动定时刷新服务
                        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                    }
                }
                break;
            }
            case Intent.ACTION_PACKAGE_REMOVED: {//删除
                if (WidgetUtils.MAIN_APP_PACKAGE.equals(packageName)) {
                    //移除主天气应用 点击桌面小部件操作
                    DebugLog.log("移除主天气app");
                    // WidgetProvider handles this by restoring the logo button and the widget tap
                    // action.
                    WidgetProvider.sendAction(context, "com.weather.widget.weatherapplication.REMOVE_MAINAPP");
                }
                break;
            }
            default:
                break;
        }


    }
}
