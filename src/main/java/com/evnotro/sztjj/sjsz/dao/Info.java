/*
 * Holds one row of the INFO table: a nullable key and seven text fields. InfoDao builds it through
 * the eight-argument constructor when reading rows and reads it through the getters when writing,
 * both in column order.
 */
package com.evnotro.sztjj.sjsz.dao;

/**
 * Entity mapped to table INFO (the bound user).
 * Written by hand in the form greenDAO 1.3.7's generator produces.
 */
public class Info {

    /**
     * Null before insertion; InfoDao then sets it to the row id SQLite picked, and greenDAO
     * matches updates and deletes on it.
     */
    private Long id;
    private String userId;
    private String userName;
    private String loginName;
    private String roleId;
    private String roleName;
    private String deviceId;
    private String padNo;

    public Info() {
    }

    public Info(Long id) {
        this.id = id;
    }

    /**
     * Parameter order is the column order that InfoDao.readEntity relies on when it passes cursor
     * values positionally.
     */
    public Info(Long id, String userId, String userName, String loginName, String roleId, String roleName, String deviceId, String padNo) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.loginName = loginName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.deviceId = deviceId;
        this.padNo = padNo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPadNo() {
        return padNo;
    }

    public void setPadNo(String padNo) {
        this.padNo = padNo;
    }

}
