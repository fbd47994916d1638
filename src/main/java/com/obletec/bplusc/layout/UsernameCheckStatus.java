/*
 * Lifecycle of the registration user-name check, from unchecked to registered.
 */
package com.obletec.bplusc.layout;

/**
 * 注册用户名的校验状态
 */
enum UsernameCheckStatus {
    NOT_VERIFIED,
    VERIFING,
    VERIFY_SUCCESSED,
    VERIFY_FAILED,
    REGISTED
}
