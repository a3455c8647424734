/*
 * Holds one row of the FAVORTITE table: a nullable key plus ten text fields. FavortiteDao creates
 * it through the eleven-argument constructor when reading rows and reads it through the getters
 * when writing. All ten non-key fields are Strings, including times and ids, so nothing here
 * parses or checks their format.
 */
package com.evnotro.sztjj.sjsz.dao;

/**
 * Entity mapped to table FAVORTITE (favourites).
 * Written by hand in the form greenDAO 1.3.7's generator produces.
 */
public class Favortite {

    /**
     * Null until FavortiteDao inserts the row and stores the id SQLite assigned; a non-null id is
     * what update and delete match on.
     */
    private Long id;
    private String type;
    /**
     * A String, not a number, so it is saved in a TEXT column as given.
     */
    private String index;
    private String title;
    private String creatTime;
    private String dataId;
    private String fileType;
    private String favorType;
    private String subRegionId;
    private String industryId;
    /**
     * Accessed through getcName and setcName, the names FavortiteDao calls, so renaming those
     * methods breaks the DAO.
     */
    private String cName;

    public Favortite() {
    }

    public Favortite(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the table's column order; FavortiteDao.readEntity depends on that order
     * when it passes cursor values positionally.
     */
    public Favortite(Long id, String type, String index, String title, String creatTime, String dataId, String fileType, String favorType, String subRegionId, String industryId, String cName) {
        this.id = id;
        this.type = type;
        this.index = index;
        this.title = title;
        this.creatTime = creatTime;
        this.dataId = dataId;
        this.fileType = fileType;
        this.favorType = favorType;
        this.subRegionId = subRegionId;
        this.industryId = industryId;
        this.cName = cName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFavorType() {
        return favorType;
    }

    public void setFavorType(String favorType) {
        this.favorType = favorType;
    }

    public String getSubRegionId() {
        return subRegionId;
    }

    public void setSubRegionId(String subRegionId) {
        this.subRegionId = subRegionId;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

}
