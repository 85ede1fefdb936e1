/*
 * init stores the asset manager, empties the cache and loads the two bundled typefaces through it.
 * The other typefaces come from system families or from the regular face, and the five GL fonts
 * are rebuilt on that face. createClearTypeFont reads through the same cache, so a file is read
 * once per init.
 */
package com.braverex.glui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces of the app's views and fonts of the GL views. Fonts are read from the assets folder
 * "fonts/"; init must run once before they are used.
 */
public class FontManager {
    public static Typeface textRegularFont, textMediumFont, textLightFont, textSemiboldFont,
            textBoldFont, displayThinFont, digitalFont;

    /**
     * Before init these fonts have a null typeface, so they draw with the default face at the same
     * pixel sizes.
     */
    public static GLFont TINY_FONT = new GLFont(null, 20), UNDER_SMALL_FONT = new GLFont(null, 22),
            SMALL_FONT = new GLFont(null, 25), NORMAL_FONT = new GLFont(null, 30),
            BIG_FONT = new GLFont(null, 40);

    private static AssetManager assets;
    /**
     * Keyed by file name. A failed load is stored as Typeface.DEFAULT, so it is not tried again
     * until the next init clears the cache.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static void init(Context context) {
        assets = context.getAssets();
        // Clearing makes this init read every font again through the new asset manager instead of
        // reusing faces from an earlier call.
        typefaces.clear();
        textRegularFont = load("HelveticaWorld-Regular.ttf");
        textMediumFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        textLightFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
        textSemiboldFont = Typeface.create(textRegularFont, Typeface.BOLD);
        textBoldFont = Typeface.create(textRegularFont, Typeface.BOLD);
        displayThinFont = load("Helvetica LT 35 Thin.ttf");
        digitalFont = Typeface.MONOSPACE;

        TINY_FONT = new GLFont(textRegularFont, 20);
        UNDER_SMALL_FONT = new GLFont(textRegularFont, 22);
        SMALL_FONT = new GLFont(textRegularFont, 25);
        NORMAL_FONT = new GLFont(textRegularFont, 30);
        BIG_FONT = new GLFont(textRegularFont, 40);
    }

    /**
     * @param style 0 normal, 1 bold
     * @param fontFile file name under "fonts/"
     */
    public static GLFont createClearTypeFont(float size, int style, String fontFile) {
        Typeface typeface = load(fontFile);
        // Style 1 derives a bold face from the loaded one; any other value keeps it as loaded.
        return new GLFont(style == 1 ? Typeface.create(typeface, Typeface.BOLD) : typeface, size);
    }

    private static Typeface load(String fontFile) {
        Typeface typeface = typefaces.get(fontFile);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(assets, "fonts/" + fontFile);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(fontFile, typeface);
        }
        return typeface;
    }
}
