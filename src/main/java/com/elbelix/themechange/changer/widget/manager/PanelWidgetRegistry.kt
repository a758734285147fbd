package com.elbelix.themechange.changer.widget.manager

/**
 * The process's one battery receiver and brightness observer, registered by the first panel
 * widget drawn (PanelWidgetFactory).
 */
object PanelWidgetRegistry {
    /**
     * Null until a panel registers it; kept so it is registered only once per process.
     */
    @JvmField
    var batteryReceiver: BatteryReceiver? = null

    @JvmField
    var brightnessObserver: BrightnessObserver? = null
}
