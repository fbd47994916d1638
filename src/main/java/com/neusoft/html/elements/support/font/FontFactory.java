/*
 * Keeps fonts loaded from files under names for HtmlViewer.setFontName to look up; every access is
 * synchronized on the class.
 */
package com.neusoft.html.elements.support.font;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Neusoft HTML layout engine: the fonts installed from files, by font name, for
 * {@link com.neusoft.html.HtmlViewer#setFontName}.
 */
public class FontFactory {

    private static final Map<String, Typeface> localFonts = new HashMap<String, Typeface>();

    public static synchronized void setLocalFont(String fontName, File fontFile) {
        // The file is loaded when installed, and a name used again replaces the earlier font.
        localFonts.put(fontName, Typeface.createFromFile(fontFile));
    }

    public static synchronized void removeLocalFont(String fontName) {
        localFonts.remove(fontName);
    }

    /** The installed font of that name, or the default typeface. */
    public static synchronized Typeface getTypeface(String fontName) {
        Typeface typeface = localFonts.get(fontName);
        // Unknown names, and names removed later, fall back to Typeface.DEFAULT instead of null.
        return typeface != null ? typeface : Typeface.DEFAULT;
    }
}
