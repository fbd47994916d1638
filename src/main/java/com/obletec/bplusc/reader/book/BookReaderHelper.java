/*
 * Start-up hook: init asks the LocalFontManager singleton to load the fonts found in a fixed
 * directory on external storage.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;

/**
 * Prepares the reader module when the application starts: the fonts the user installed.
 */
public class BookReaderHelper {

    public static void init(Context context) {
        LocalFontManager.getInstance().loadLocalFonts("/sdcard/Reader_solraren/Fonts/");
    }
}
