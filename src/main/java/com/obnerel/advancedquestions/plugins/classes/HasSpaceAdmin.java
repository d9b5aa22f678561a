/*
 * Web-item condition that shows its item only to a logged-in user holding administer permission on
 * the space in the current web context; anonymous users get false.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HasSpaceAdmin extends BaseConfluenceCondition {
    private final PermissionManager permissionManager;
    public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
    
	public HasSpaceAdmin(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
		boolean bRes = false;
		Space space = webInterfaceContext.getSpace();
		if(AuthenticatedUserThreadLocal.get() != null){
			bRes = permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.ADMINISTER, space);
		}else{
			bRes = false;
		}
		// The outcome is written at warn level each time the condition is evaluated.
		log.warn("softc:"+bRes);
        return bRes;
    }
	
}
