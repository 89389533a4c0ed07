package com.callalin.entity;

import java.io.Serializable;

/**
 * A reason to report a user, as the server lists them.
 */
public class ReportInfo implements Serializable {
    private String reportContent;

    public String getReportContent() {
        return reportContent;
    }
}
