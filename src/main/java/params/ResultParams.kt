package params

import com.elbelix.themechange.changer.widget.WidgetSize
import com.elbelix.themechange.changer.widget.manager.WidgetStates
import entity.WidgetState
import java.io.Serializable

/**
 * What the result screen shows: the image of what was just applied (a wallpaper's thumbnail, or the
 * preview of an added widget). The theme screens call it ResultData.
 */
class ResultParams(val imageUrl: String?) : Serializable {
    /**
     * The preview for this widget size becomes the result image. The URL may be null.
     */
    constructor(resource: WidgetState, widgetSize: WidgetSize) : this(WidgetStates.previewUrl(resource, widgetSize))
}
