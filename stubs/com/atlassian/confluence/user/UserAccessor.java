/* Stand-in for Confluence's API, not part of the plugin: user preferences and pictures. No picture
 * can be uploaded here, so every user, and a null one, has the default picture. */
package com.atlassian.confluence.user;

import com.atlassian.user.User;

public class UserAccessor {
    public static final String DEFAULT_PROFILE_PICTURE = "/images/icons/profilepics/default.png";

    public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
        return new ConfluenceUserPreferences(user);
    }

    public ProfilePictureInfo getUserProfilePicture(User user) {
        return new ProfilePictureInfo(DEFAULT_PROFILE_PICTURE);
    }
}
