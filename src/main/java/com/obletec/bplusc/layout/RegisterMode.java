/*
 * Pages of the registration screen; the ordinal is saved, so reordering the constants changes
 * which page a saved state restores.
 */
package com.obletec.bplusc.layout;

/**
 * 注册界面当前显示的页面（序号保存在onSaveInstanceState里）
 */
enum RegisterMode {
    NONE,
    USER_NAME_REGISTER,
    PHONE_NUMBER_REGISTER,
    VERIFICATION_CODE
}
