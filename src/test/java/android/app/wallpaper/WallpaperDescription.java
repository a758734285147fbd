package android.app.wallpaper;

/**
 * Test host: the Android 16 (API 36) framework class that Robolectric 4.18.1's ShadowWallpaperManager
 * names in the signatures of its API 36 methods. The SDK 35 framework jar the tests run on lacks it, so
 * without this empty class WallpaperManager cannot even load under Robolectric; nothing calls it on SDK 35.
 */
public final class WallpaperDescription {
    /**
     * Never created; only the class has to be present.
     */
    private WallpaperDescription() {
    }
}
