package app.model;

import entity.WidgetState;
import model.WidgetItem;

/**
 * A widget with what it shows: the placed widget ({@link #widget}, read in Kotlin as widgetItem)
 * and its widget resource ({@link #config}, read in Kotlin as widgetResource), whose images and
 * style settings the RemoteViews factories draw.
 */
public final class WidgetInfo {
    public WidgetItem widget;
    public WidgetState config;

    /**
     * These accessor names give Kotlin the property names widgetItem and widgetResource. The
     * fields stay public and may be null.
     */
    public WidgetItem getWidgetItem() {
        return widget;
    }

    public void setWidgetItem(WidgetItem widget) {
        this.widget = widget;
    }

    public WidgetState getWidgetResource() {
        return config;
    }

    public void setWidgetResource(WidgetState config) {
        this.config = config;
    }
}
