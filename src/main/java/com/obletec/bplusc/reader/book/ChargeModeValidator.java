/*
 * Inclusive range test: 0 and 5 pass, -1 and 6 fail.
 */
package com.obletec.bplusc.reader.book;

/**
 * Charge modes stored in AppConfig: 0 to 5, mode 5 being the special one.
 */
class ChargeModeValidator {

    static boolean isValid(int mode) {
        return mode >= 0 && mode <= 5;
    }
}
