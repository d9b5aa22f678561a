/* Stand-in for Confluence's API, not part of the plugin: where a profile picture is served. */
package com.atlassian.confluence.user;

public class ProfilePictureInfo {
    private final String downloadPath;

    public ProfilePictureInfo(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
