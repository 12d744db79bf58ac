/*
 * Plain holder for the user's gender, birth year, app user id and app name. Strings start empty,
 * setters store their argument unchecked, and gender is parsed from text.
 */
package com.bridano.sdkandroid.general;

class UserInfos {

    /** Types *****************************************************************/
    // Enums

    // Genders
    public enum genderType {
        MALE,
        FEMALE,
        UNDEFINED,
    }

    // Attributes

    private genderType gender = genderType.UNDEFINED;
    private String birthYear = "";
    private String userAppId = "";
    private String appName = "";

    // Public Methods

    public String getAppName() {
        return appName;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public genderType getGender() {
        return gender;
    }

    public String getUserAppId() {
        return userAppId;
    }

    public void setAppName(String mAppName) {
        appName = mAppName;
    }

    public void setBirthYear(String year) {
        birthYear = year;
    }

    public void setGender(String value) {
        // Matches BridaNo.VCUserGender constant names exactly, so MALE or a lowercase name yields
        // UNDEFINED; a null value throws NullPointerException, as a switch on a null String does.
        switch (value) {
            case "VC_USER_GENDER_FEMALE":
                gender = genderType.FEMALE;
                break;
            case "VC_USER_GENDER_MALE":
                gender = genderType.MALE;
                break;
            default:
                gender = genderType.UNDEFINED;
                break;
        }
    }

    public void setUserAppId(String value) {
        userAppId = value;
    }
}
