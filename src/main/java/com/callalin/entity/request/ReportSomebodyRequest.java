/*
 * A plain holder for the reported user's uid and a ReportInfo, filled through setters; both stay
 * null until set, and nothing here checks either value.
 */
package com.callalin.entity.request;

import com.callalin.entity.ReportInfo;

/**
 * Reports a user: who, and the reason chosen.
 */
public class ReportSomebodyRequest extends ApiRequest {
    private ReportInfo reportInfo;
    private String reporteeUid;

    public void setReportInfo(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    public void setReporteeUid(String reporteeUid) {
        this.reporteeUid = reporteeUid;
    }

    public ReportInfo getReportInfo() {
        return reportInfo;
    }

    public String getReporteeUid() {
        return reporteeUid;
    }
}
