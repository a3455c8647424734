/*
 * Holds one row of the DATA table as seven nullable fields, in the same order as DataDao's
 * columns. DataDao builds instances through the seven-argument constructor when it reads rows, and
 * reads them back through the getters when it binds a row for writing.
 */
package com.evnotro.sztjj.sjsz.dao;

/**
 * Entity mapped to table DATA (server-data cache, one row per no, type, user and status).
 * Written by hand in the form greenDAO 1.3.7's generator produces.
 */
public class Data {

    /**
     * Null until the row is inserted; DataDao then writes back the row id SQLite assigned, and
     * that non-null id is the key greenDAO uses to update or delete the row.
     */
    private Long id;
    private String userId;
    private String no;
    private String type;
    /**
     * Boxed so that a missing status is stored as SQL NULL rather than as 0.
     */
    private Integer status;
    private String dataStr;
    private String updateTime;

    public Data() {
    }

    public Data(Long id) {
        this.id = id;
    }

    public Data(Long id, String userId, String no, String type, Integer status, String dataStr, String updateTime) {
        this.id = id;
        this.userId = userId;
        this.no = no;
        this.type = type;
        this.status = status;
        this.dataStr = dataStr;
        this.updateTime = updateTime;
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

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

}
