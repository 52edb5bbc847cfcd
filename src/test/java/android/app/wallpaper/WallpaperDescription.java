package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a method signature; SDK 35
 * lacks it, so WallpaperManager could not load in the host without this empty class.
 */
public final class WallpaperDescription {
}
