/*
 * Row of the permission guide. The name, description and permission list are fixed at
 * construction. action stays null until setAction fills in the status text.
 */
package com.obteria.macyandlarry.entity;

/**
 * 权限设置引导中的一项：名称、说明、涉及的权限(逗号分隔)，以及当前状态的文字(已开启/去设置)。
 */
public class PermissionGuideEntity {
    private String name;
    private String description;
    /**
     * A single comma-separated string, so "a,b" names two permissions; callers split it.
     */
    private String permissions;
    private String action;

    public PermissionGuideEntity(String name, String description, String permissions) {
        this.name = name;
        this.description = description;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
