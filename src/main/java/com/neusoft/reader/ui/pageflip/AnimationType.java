/*
 * Page-turn styles; PageFlipWidget builds one PageAnimation subclass for each.
 */
package com.neusoft.reader.ui.pageflip;

public enum AnimationType {

    ANIM_NONE, ANIM_SIMULATE, ANIM_SLIDE, ANIM_TRANSLAT
}
