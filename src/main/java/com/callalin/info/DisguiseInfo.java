package com.callalin.info;

/**
 * One row of the disguise list: a header (title only) or a launcher alias with its name and icon,
 * marked enabled when it is the launcher now.
 */
public class DisguiseInfo {
    public static final int TYPE_DISABLED = 0;
    public static final int TYPE_ENABLED = 1;
    public static final int TYPE_HEADER = 2;

    private int type;
    private String title;
    private String appName;
    private int appIcon;
    private String componentName;

    public DisguiseInfo() {
    }

    public DisguiseInfo(int type, String title, String appName, int appIcon, String componentName) {
        this.type = type;
        this.title = title;
        this.appName = appName;
        this.appIcon = appIcon;
        this.componentName = componentName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public String getComponentName() {
        return componentName;
    }
}
