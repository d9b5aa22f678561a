/*
 * Decides which result the space administration page for the plugin shows. execute reads the
 * context path and the "key" space parameter from the request, looks up that space and the global
 * base URL, and then asks PlgLicense whether the plugin license is OK. Only when it is does it
 * check whether the authenticated user may administer the space. It returns "notlicenced",
 * "usernotadmin" or "success". The getters expose the values execute stored to the rendered view,
 * so they return null if read before execute runs.
 */
package com.obnerel.advancedquestions.plugins.actions;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.opensymphony.webwork.ServletActionContext;
import com.obnerel.advancedquestions.plugins.classes.PlgLicense;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Scanned
public class AdminAdvancedquestions extends AbstractSpaceAction {
    public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
    /**
     * Filled from the global settings in execute and read back by the view through getBaseUrl.
     */
    String baseUrl;
    public String getBaseUrl()  {
        return baseUrl;
    }

   
   
    private PlgLicense plgLicense;
    private BandanaManager bandanaManager;
    private PermissionManager permissionManager;
    private SpaceManager spaceManager;
    private String contextPath;
    private String spaceKey;
    private PluginLicenseManager pluginLicenseManager;
    private I18nResolver i18nResolver;    
    private  SettingsManager settingsManager;

    
    /**
     * Dependencies come in through the constructor. PlgLicense is built here around the license
     * manager so that execute can ask it for the license state.
     */
    public AdminAdvancedquestions(PluginLicenseManager pluginLicenseManager,
                BandanaManager bandanaManager,
                I18nResolver i18nResolver, PermissionManager permissionManager, SpaceManager spaceManager,
                SettingsManager settingsManager )
    {
        this.bandanaManager = bandanaManager;
        this.pluginLicenseManager = pluginLicenseManager;
        this.i18nResolver = i18nResolver;
        this.permissionManager = permissionManager;
        this.spaceManager = spaceManager;
        this.settingsManager= settingsManager;
        this.plgLicense = new PlgLicense(pluginLicenseManager);
    }
    private void addlog(String msg){
    }
    public String getContextPath()  {
        return contextPath;
    }
    
     @Override
    public String execute() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();
        contextPath=request.getContextPath();
        // The space key arrives in the "key" parameter. It is kept in a field so the view can read
        // it through getSpaceKey.
        spaceKey= request.getParameter("key");
        Space spc=spaceManager.getSpace(spaceKey);
        baseUrl=settingsManager.getGlobalSettings().getBaseUrl();
        // The license is checked first: an unlicensed plugin yields "notlicenced" for every user,
        // and the permission lookup is then never made.
        boolean licenseOK=plgLicense.islicenceOK();
        if (licenseOK){
            ConfluenceUser currentuser = AuthenticatedUserThreadLocal.get();
            // ADMINISTER is tested for the thread's authenticated user against the space found
            // from the "key" parameter.
            boolean hasPermissionToAdminister=permissionManager.hasPermission(currentuser,
                    Permission.ADMINISTER,spc);
           // The returned strings are Webwork result names, which the framework uses to choose the
           // view to render.
           if (!hasPermissionToAdminister) return "usernotadmin";
           else return  "success";
       }
       else{
            return "notlicenced";
       }
        

        
    }
    public String getSpaceKey() { return spaceKey; }
    
    
   
}
