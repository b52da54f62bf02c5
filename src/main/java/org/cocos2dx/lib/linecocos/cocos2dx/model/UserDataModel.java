/*
 * Value holder for the four values passed to UserData.init; fields are private with getters only,
 * so a model changes only by building a new one.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.model;

public class UserDataModel {
    private String mid;
    private String userId;
    private boolean isGuest;
    private String acToken;

    public UserDataModel(String mid, String userId, boolean isGuest, String acToken) {
        this.mid =mid;
        this.userId=userId;
        this.isGuest=isGuest;
        this.acToken=acToken;
    }

    public String getMid() {
        return mid;
    }

    public String getUserid() {
        return this.userId;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public String getAcToken() {
        return acToken;
    }


}
