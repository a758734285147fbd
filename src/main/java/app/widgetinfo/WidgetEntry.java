package app.widgetinfo;

import com.elbelix.themechange.changer.widget.WidgetType;

import app.widget.RemoteViewsFactory;

/**
 * One kind of widget the app offers: its type and the factory that draws it (LocalWidgetManager's
 * widgetMap holds one entry per type).
 */
public final class WidgetEntry {
    /**
     * The type and the factory are fixed once the entry is made.
     */
    public final WidgetType type;
    public final RemoteViewsFactory style;

    public WidgetEntry(WidgetType type, RemoteViewsFactory style) {
        this.type = type;
        this.style = style;
    }
}
