/* Stand-in for Confluence's API, not part of the plugin: a space's administrators administer it,
 * and any signed-in user edits its pages. */
package com.atlassian.confluence.security;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public class PermissionManager {
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (permission == Permission.EDIT) {
            return user != null && target instanceof Page;
        }
        return user != null && permission == Permission.ADMINISTER && target instanceof Space
                && ((Space) target).getAdministrators().contains(user.getName());
    }
}
