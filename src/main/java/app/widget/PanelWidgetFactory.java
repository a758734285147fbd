/*
 * Builds the RemoteViews for a panel widget with eight cards. It picks a layout by widget size,
 * loads a background bitmap, tints cards, icons and text from the widget's JSON config, and links
 * each card to a system settings screen. Brightness, storage and battery figures are a snapshot
 * read at build time. The first call also registers one BatteryReceiver and one
 * BrightnessObserver, kept in static PanelWidgetRegistry fields that later calls reuse.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.elbelix.themechange.changer.ThemeApp;
import com.elbelix.themechange.changer.util.StorageLogger;
import com.elbelix.themechange.changer.widget.WidgetSize;
import com.elbelix.themechange.changer.widget.manager.BatteryReceiver;
import com.elbelix.themechange.changer.widget.manager.BrightnessObserver;
import com.elbelix.themechange.changer.widget.manager.PanelWidgetRegistry;
import com.elbelix.themechange.changer.widget.manager.WidgetManager;
import com.elbelix.themechange.changer.widget.manager.WidgetStates;
import com.themechange.magic.widget.R;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import app.model.WidgetInfo;

public final class PanelWidgetFactory extends RemoteViewsFactory {

    @Override
    public final RemoteViews createRemoteViews(WidgetInfo widgetInfo, Context context, AppWidgetManager appWidgetManager) {
        WidgetSize widgetSizeEnum = widgetInfo.widget.size;
        JSONObject config = widgetInfo.config.toJson();
        // Built before the switch so remoteViews holds the small layout even when the size matches
        // none of the three cases.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.small_panel_widget);
        switch (widgetSizeEnum) {
            case SMALL:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.small_panel_widget);
                break;
            case MEDIUM:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.medium_panel_widget);
                break;
            case LARGE:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.large_panel_widget);
                break;
        }

        // WidgetStates picks the background image for this widget and WidgetManager turns it into
        // the bitmap shown behind the cards.
        Bitmap bg = WidgetManager.INSTANCE.loadImageBitmap(context, WidgetStates.getBackgroundImage(widgetInfo));
        remoteViews.setImageViewBitmap(R.id.iv_bg, bg);

        int iconColor = Color.WHITE;
        String tempColor = "#181818";
        int cardBgColor = Color.parseColor(tempColor);
        // Alpha is configured as a percentage and scaled to 0–255 with integer math: the default
        // 36 gives 255*36/100 = 91.
        int cardBgAlpha = 255 * 36 / 100;
        // cardBgColor and cardBgAlpha are read before textColor, so a bad textColor leaves only
        // iconColor white.
        if (config != null) {
            try {
                // Spaces are stripped so a value like "# 18 18 18" still parses after the prefix
                // check below.
                tempColor = config.optString("cardBgColor", "#181818").replace(" ", "");
                // Example: cardBgAlpha 50 gives 255*50/100 = 127; the result is not clamped, so
                // config values outside 0–100 reach setImageAlpha as they are.
                cardBgAlpha = 255 * config.optInt("cardBgAlpha", 36) / 100;
                iconColor = Color.parseColor(config.optString("textColor", "#FFFFFFFF"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // A config color saved without its leading # gets one here, because Color.parseColor needs
        // it.
        if (!tempColor.startsWith("#")) {
            tempColor = "#" + tempColor;
        }
        try {
            // If parsing still fails, cardBgColor keeps the #181818 value parsed above.
            cardBgColor = Color.parseColor(tempColor);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Every card background gets the same tint and alpha; setInt makes the widget host call
        // the named ImageView method with the value.
        remoteViews.setInt(R.id.iv_time_bg, "setColorFilter", cardBgColor);
        remoteViews.setInt(R.id.iv_time_bg, "setImageAlpha", cardBgAlpha);
        remoteViews.setInt(R.id.iv_wifi_bg, "setColorFilter", cardBgColor);
        remoteViews.setInt(R.id.iv_wifi_bg, "setImageAlpha", cardBgAlpha);
        remoteViews.setInt(R.id.iv_bluetooth_bg, "setColorFilter", cardBgColor);
        remoteViews.setInt(R.id.iv_bluetooth_bg, "setImageAlpha", cardBgAlpha);
        remoteViews.setInt(R.id.iv_mobile_bg, "setColorFilter", cardBgColor);
        remoteViews.setInt(R.id.iv_mobile_bg, "setImageAlpha", cardBgAlpha);
        remoteViews.setInt(R.id.iv_rom_bg, "setColorFilter", cardBgColor);
        remoteViews.setInt(R.id.iv_rom_bg, "setImageAlpha", cardBgAlpha);
        remoteViews.setInt(R.id.iv_brightness_bg, "setColorFilter", cardBgColor);
        remoteViews.setInt(R.id.iv_brightness_bg, "setImageAlpha", cardBgAlpha);
        remoteViews.setInt(R.id.iv_battery_bg, "setColorFilter", cardBgColor);
        remoteViews.setInt(R.id.iv_battery_bg, "setImageAlpha", cardBgAlpha);
        remoteViews.setInt(R.id.iv_location_bg, "setColorFilter", cardBgColor);
        remoteViews.setInt(R.id.iv_location_bg, "setImageAlpha", cardBgAlpha);

        // Text and icon glyphs all use iconColor, which stays white unless the config's textColor
        // parsed.
        remoteViews.setTextColor(R.id.tv_time, iconColor);
        remoteViews.setTextColor(R.id.tv_week, iconColor);
        remoteViews.setTextColor(R.id.tv_month, iconColor);
        remoteViews.setTextColor(R.id.tv_rom_progress, iconColor);
        remoteViews.setTextColor(R.id.tv_rom, iconColor);
        remoteViews.setTextColor(R.id.tv_brightness, iconColor);
        remoteViews.setTextColor(R.id.tv_battery, iconColor);

        remoteViews.setInt(R.id.iv_wifi, "setColorFilter", iconColor);
        remoteViews.setInt(R.id.iv_bluetooth, "setColorFilter", iconColor);
        remoteViews.setInt(R.id.iv_mobile, "setColorFilter", iconColor);
        remoteViews.setInt(R.id.iv_brightness, "setColorFilter", iconColor);
        remoteViews.setInt(R.id.iv_battery, "setColorFilter", iconColor);
        remoteViews.setInt(R.id.iv_location, "setColorFilter", iconColor);

        Color.parseColor("#5C181818");

        try {
            // The progress bar tint is set through a RemoteViews method found by reflection; any
            // failure there is printed and the bar keeps the tint from its layout.
            Method method = RemoteViews.class.getDeclaredMethod("setProgressTintList", int.class, ColorStateList.class);
            method.setAccessible(true);
            method.invoke(remoteViews, R.id.pb_rom_progress, ColorStateList.valueOf(iconColor));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Android 12 (S) and later require a PendingIntent to declare its mutability, so
        // FLAG_IMMUTABLE is added only on those versions.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request codes come from random UUID hashes, so each rebuild normally creates new
        // PendingIntents rather than matching and updating earlier ones.
        remoteViews.setOnClickPendingIntent(R.id.rl_time, PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), new Intent(Settings.ACTION_DATE_SETTINGS), flags));
        remoteViews.setOnClickPendingIntent(R.id.rl_location, PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), flags));
        remoteViews.setOnClickPendingIntent(R.id.rl_bluetooth, PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), flags));
        remoteViews.setOnClickPendingIntent(R.id.rl_wifi, PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), new Intent(Settings.ACTION_WIFI_SETTINGS), flags));
        remoteViews.setOnClickPendingIntent(R.id.rl_mobile, PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), flags));
        remoteViews.setOnClickPendingIntent(R.id.rl_brightness, PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), new Intent(Settings.ACTION_DISPLAY_SETTINGS), flags));
        remoteViews.setOnClickPendingIntent(R.id.rl_rom, PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), flags));
        remoteViews.setOnClickPendingIntent(R.id.rl_battery, PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), new Intent("android.intent.action.POWER_USAGE_SUMMARY"), flags));

        int brightness = 0;
        try {
            // getInt throws SettingNotFoundException when the setting is absent; that case and
            // negative values both leave brightness at 0.
            int bValue = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
            if (bValue >= 0) brightness = bValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Brightness is read on a 0–255 scale: 128 gives 12800/255 = 50.19, truncated to 50%.
        remoteViews.setTextViewText(R.id.tv_brightness, ((int) ((brightness * 100.0f) / 255.0f)) + "%");

        // Prefer external storage when mounted, otherwise fall back to the data partition
        StatFs statFs = null;
        try {
            // "mounted" is the MEDIA_MOUNTED state; an exception while probing is swallowed and
            // also leads to the data partition.
            if (Intrinsics.areEqual(Environment.getExternalStorageState(), "mounted")) {
                statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            }
        } catch (Exception e) {
        }
        if (statFs == null) {
            statFs = new StatFs(Environment.getDataDirectory().getPath());
        }
        // Byte totals are block counts times block size; free counts only blocks available to
        // apps, so used also includes reserved blocks.
        long total = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        long free = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();

        long used = total - free;
        StorageLogger.formatSize(used);
        StorageLogger.formatSize(total);
        StorageLogger.formatSize(free);
        // Integer percent of space used: 64 GB total with 16 GB free gives 48*100/64 = 75.
        int romProgress = (int) ((used * 100L) / total);
        remoteViews.setProgressBar(R.id.pb_rom_progress, 100, romProgress, false);
        remoteViews.setTextViewText(R.id.tv_rom_progress, String.format(Locale.getDefault(), "%d%%", Integer.valueOf(romProgress)));

        float level = 0.0f;
        try {
            // Passing a null receiver returns the current sticky BATTERY_CHANGED intent without
            // registering anything.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (batteryStatus != null) {
                int scale = batteryStatus.getIntExtra("scale", 0);
                int rawLevel = batteryStatus.getIntExtra("level", 0);
                // A missing or zero scale leaves level at 0 and the card at 0%, avoiding a
                // division by zero; level 45 of scale 90 gives 0.5, shown as 50%.
                if (scale > 0) {
                    level = rawLevel / (scale - 0.0f);
                }
            }
        } catch (Exception e) {
        }
        int batteryLevel = (int) (level * 100.0f);
        remoteViews.setTextViewText(R.id.tv_battery, String.format(Locale.getDefault(), "%d%%", Integer.valueOf(batteryLevel)));

        // The class lock keeps two concurrent builds from each registering a receiver or observer;
        // once the static fields are set, later builds skip registration.
        synchronized (PanelWidgetRegistry.class) {
            if (PanelWidgetRegistry.batteryReceiver == null) {
                PanelWidgetRegistry.batteryReceiver = new BatteryReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                // Registration uses the context from ThemeApp.accessor rather than the context
                // passed in, so the receiver is bound to that context.
                ThemeApp.accessor.getContext().registerReceiver(PanelWidgetRegistry.batteryReceiver, filter);
            }
            if (PanelWidgetRegistry.brightnessObserver == null) {
                // Observer callbacks run on the main thread, and notifyForDescendants true also
                // reports changes to URIs below the brightness setting.
                PanelWidgetRegistry.brightnessObserver = new BrightnessObserver(new Handler(Looper.getMainLooper()));
                ThemeApp.accessor.getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, PanelWidgetRegistry.brightnessObserver);
            }
        }

        return remoteViews;
    }
}
