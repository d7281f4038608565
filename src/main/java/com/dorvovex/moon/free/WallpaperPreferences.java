package com.dorvovex.moon.free;

/**
 * Names of the live wallpaper's own preferences file and of its keys. The settings screen copies
 * the hemisphere choice into this file; WallpaperRenderer reads the rest.
 */
public class WallpaperPreferences {
    public static final String PREFERENCES_FILE = "wallpaper_preferences";

    /** "small", "medium", "big" or "huge". */
    public static final String KEY_WALLPAPER_SIZE = "wallpaper_size";
    /** "top", "center" or "bottom". */
    public static final String KEY_WALLPAPER_VERTICAL = "wallpaper_vertical";
    public static final String KEY_DISPLAY_BACKGROUND = "display_background";
    public static final String KEY_DISPLAY_PHASE = "display_phase";
    public static final String KEY_ANIMATE_MOON = "animate_moon";
}
