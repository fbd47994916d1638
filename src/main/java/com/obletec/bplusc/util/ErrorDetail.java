/*
 * Carries the action, parameter and status of an error record; toString joins them with pipes, so
 * a null part prints as null.
 */
package com.obletec.bplusc.util;

/**
 * 错误记录的操作、参数及状态
 */
public class ErrorDetail {
    final String action;
    final String param;
    final String status;

    public ErrorDetail(String action, String param, String status) {
        this.action = action;
        this.param = param;
        this.status = status;
    }

    @Override
    public String toString() {
        return action + "|" + param + "|" + status;
    }
}
