/*
 * Plain entity for one row of the USER table, holding member profile and club fields. UserDao
 * reads and writes it by column position and uses userId as the primary key.
 */
package cn.net.evvotor.scu.data.dao;

/**
 * Entity mapped to table "USER".
 */
public class User {

    /**
     * Primary key; UserDao.hasKey treats a null value as having no key.
     */
    private String userId;
    private String memberCode;
    private String realName;
    /**
     * Boxed so that an absent value stays null and is stored as SQL NULL rather than zero.
     */
    private Integer gender;
    private String birthday;
    private String address;
    private String idCard;
    private String clubName;
    private String clubBanner;
    /**
     * Boxed like gender: a null value is left unbound when saved and comes back as null when read.
     */
    private Integer clubType;
    private String faceIcon;

    /**
     * Leaves every field null; fields can then be filled one by one through the setters.
     */
    public User() {
    }

    public User(String userId) {
        this.userId = userId;
    }

    /**
     * Parameter order matches the column order 0 to 10 that UserDao.readEntity passes from the
     * cursor, so reordering the parameters would put column values into the wrong fields.
     */
    public User(String userId, String memberCode, String realName, Integer gender, String birthday, String address, String idCard, String clubName, String clubBanner, Integer clubType, String faceIcon) {
        this.userId = userId;
        this.memberCode = memberCode;
        this.realName = realName;
        this.gender = gender;
        this.birthday = birthday;
        this.address = address;
        this.idCard = idCard;
        this.clubName = clubName;
        this.clubBanner = clubBanner;
        this.clubType = clubType;
        this.faceIcon = faceIcon;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getClubBanner() {
        return clubBanner;
    }

    public void setClubBanner(String clubBanner) {
        this.clubBanner = clubBanner;
    }

    public Integer getClubType() {
        return clubType;
    }

    public void setClubType(Integer clubType) {
        this.clubType = clubType;
    }

    public String getFaceIcon() {
        return faceIcon;
    }

    public void setFaceIcon(String faceIcon) {
        this.faceIcon = faceIcon;
    }
}
