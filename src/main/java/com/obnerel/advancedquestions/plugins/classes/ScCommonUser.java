/*
 * Resolves a user name through UserManager to a profile picture link, a profile page link or a
 * full name. Links are made absolute by prefixing the baseUrl given at construction. A failed
 * lookup prints its stack trace and leaves the user null.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.EntityException;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;

public class ScCommonUser {

    private String baseUrl;
    private UserManager userManager;
    private com.atlassian.confluence.user.UserAccessor  userAccessor;

    public ScCommonUser(String baseUrl, UserManager userManager, com.atlassian.confluence.user.UserAccessor  userAccessor){
        this.baseUrl= baseUrl;
        this.userManager = userManager;
        this.userAccessor = userAccessor;
    }

    /**
     * The looked-up user, which may be null, goes straight to getUserProfilePicture. The picture's
     * download path is then appended to baseUrl.
     */
    public String getProfilePic(String usrName) {
        User usr = null;
        try {
            usr = userManager.getUser(usrName);
        } catch (EntityException e) {
            e.printStackTrace();
        }
        return baseUrl + userAccessor.getUserProfilePicture(usr).getDownloadPath();
    }


    /**
     * Unknown users give "". Otherwise the link uses the name stored on the User, under
     * "/display/~".
     */
    public String getUserProfileUrl(String usrName) {
        String res = "";
        User usr = null;
        try {
            usr = userManager.getUser(usrName);
        } catch (EntityException e) {
            e.printStackTrace();
        }
        if (!(usr == null)){
            res = baseUrl +"/display/~"+usr.getName();
        }


        return res;
    }


    /**
     * Gives the user's full name, or "" when the lookup finds no user.
     */
    public String getUserCompleteName(String usrName) {
        String res = "";
        User usr = null;
        try {
            usr = userManager.getUser(usrName);
        } catch (EntityException e) {
            e.printStackTrace();
        }
        if (!(usr == null)){
            res = usr.getFullName();
        }


        return res;
    }
}
