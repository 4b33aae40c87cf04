package com.renrirex.sgrydt.bean;

/**
 * One role of the user.
 */
public class RoleInfo {
    private String roleId;

    public String getRoleId() {
        return roleId;
    }
}
