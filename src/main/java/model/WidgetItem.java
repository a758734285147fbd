package model;

import com.elbelix.themechange.changer.widget.WidgetSize;
import com.elbelix.themechange.changer.widget.WidgetType;

/**
 * A widget placed on the home screen: its host widget id, size and type, and the version of the
 * widget resource it shows (the resource's key, {@code WidgetState.version}).
 */
public final class WidgetItem {
    /**
     * Boxed, so it is null until set.
     */
    private Integer widgetId;
    /** Read by the RemoteViews factories; Kotlin callers use widgetSize. */
    public WidgetSize size;
    private WidgetType widgetType;
    /**
     * 0 until set.
     */
    private long resourceVersion;

    public Integer getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(Integer widgetId) {
        this.widgetId = widgetId;
    }

    /**
     * getWidgetSize and setWidgetSize use the public size field, so both ways of access see one
     * value.
     */
    public WidgetSize getWidgetSize() {
        return size;
    }

    public void setWidgetSize(WidgetSize size) {
        this.size = size;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public long getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(long resourceVersion) {
        this.resourceVersion = resourceVersion;
    }
}
