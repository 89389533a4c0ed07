package com.callalin.provider.domain;

import java.io.Serializable;

/** A file hidden in the vault: its record in the provider's hidden-file table. */
public class HiddenFileInfo implements Serializable {
    private String format;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
