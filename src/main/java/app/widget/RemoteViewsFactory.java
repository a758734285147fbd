package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import app.model.WidgetInfo;

/**
 * Draws one kind of home-screen widget: builds the RemoteViews of a widget from its info.
 */
public abstract class RemoteViewsFactory {

    public abstract RemoteViews createRemoteViews(WidgetInfo widgetInfo, Context context, AppWidgetManager appWidgetManager);

    /** The name WidgetManager and LocalWidgetManager draw a widget by. */
    public final RemoteViews createViews(WidgetInfo widgetInfo, Context context, AppWidgetManager appWidgetManager) {
        // This only forwards, so subclasses override createRemoteViews and callers keep this name.
        return createRemoteViews(widgetInfo, context, appWidgetManager);
    }

    /**
     * A tap on the widget opens the app at its launcher screen; the request code is the widget id,
     * so each widget keeps its own intent.
     */
    protected PendingIntent createClickIntent(Context context, WidgetInfo widgetInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null widget id falls back to request code 0, so widgets without an id share one
        // intent.
        Integer widgetId = widgetInfo.widget.getWidgetId();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31, a PendingIntent must state its mutability. Older versions get only
        // FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // FLAG_UPDATE_CURRENT updates an existing intent with the same request code instead of
        // making a second one.
        return PendingIntent.getActivity(context, widgetId != null ? widgetId : 0, intent, flags);
    }
}
