/*
 * Stand-in for the analytics SDK's report settings (com.obletec.base.config.ReportParams): the
 * default settings object handed to EventReporter.report.
 */
package com.obletec.base.config;

public class ReportParams {

    private static final ReportParams DEFAULT = new ReportParams();

    public static ReportParams getDefault() {
        return DEFAULT;
    }
}
