package com.brasanix.forum.android.model;

/**
 * A platform the user can log in with: its id (PlatFormResourceConstant.PLATFORM_*) and the
 * resource names of its icon and label.
 */
public class LoginModel extends BaseModel {

    private static final long serialVersionUID = -6480170391529837416L;

    private long id;

    private String icon;

    private String name;

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
