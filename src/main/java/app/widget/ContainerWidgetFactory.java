/*
 * Builds a container widget's RemoteViews by choosing the small, medium or large provider layout
 * from the widget size and making the whole container open the inherited createClickIntent target.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.themechange.magic.widget.R;

import app.model.WidgetInfo;

public final class ContainerWidgetFactory extends RemoteViewsFactory {

    @Override
    public final RemoteViews createRemoteViews(WidgetInfo widgetInfo, Context context,
            AppWidgetManager appWidgetManager) {
        RemoteViews rv;
        switch (widgetInfo.widget.size) {
            // default sits above SMALL and falls through to it, so any size not listed gets the
            // small layout.
            default:
            case SMALL:
                rv = new RemoteViews(context.getPackageName(), R.layout.small_widget_provider);
                break;
            case MEDIUM:
                rv = new RemoteViews(context.getPackageName(), R.layout.medium_widget_provider);
                break;
            case LARGE:
                rv = new RemoteViews(context.getPackageName(), R.layout.large_widget_provider);
                break;
        }
        rv.setOnClickPendingIntent(R.id.container, createClickIntent(context, widgetInfo));

        return rv;
    }

}
