/*
 * Lazily created singleton that keeps one UserDataModel in a static field; each init call replaces
 * that model, and getModel throws until init has run once.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.model;

public class UserData {

    private static UserData mInstance = null;
    private static UserDataModel userDataModel = null;

    public static UserData getInstance() {
        if (mInstance == null) {
            mInstance = new UserData();
        }
        return mInstance;
    }

    public void init(String mid, String userid, boolean isGuest, String acToken) {
        userDataModel = new UserDataModel(mid, userid, isGuest, acToken);
    }

    private UserData() {
    }

    public UserDataModel getModel() throws Exception{
        if(userDataModel == null) {
            // Callers must call init before getModel, or this checked exception reaches them.
            throw new Exception("You should init UserData first.");
        } else {
            return userDataModel;
        }
    }
}
