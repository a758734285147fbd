package entity

import com.elbelix.themechange.changer.widget.WidgetType
import org.json.JSONObject

/**
 * A widget resource: one widget design of a theme, as the theme server lists it (an AppDetail,
 * see toWidgetState) and as the widget table keeps it. [version] is its key (the server's widget
 * id); [config] is the style settings JSON (textColor, cardBgColor, cardBgAlpha) of panel widgets.
 * WidgetManager and the widget table know it as WidgetResource.
 */
data class WidgetState(
    val version: Long,
    val type: WidgetType,
    val name: String,
    val themeName: String,
    val previewUrl: String?,
    val backgroundUrl: String?,
    val config: String?
) {
    /**
     * The style settings, or null when the resource has none or they are not a JSON object.
     */
    fun toJson(): JSONObject? = config?.let { runCatching { JSONObject(it) }.getOrNull() }
}
