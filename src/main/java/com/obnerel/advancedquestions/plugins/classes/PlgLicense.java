/*
 * Reports through the plugin license manager whether the plugin has a usable license: islicenceOK
 * is true only when a license is defined and valid.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlgLicense {

    public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
   
	private PluginLicenseManager pluginLicenseManager;
   
    public PlgLicense(PluginLicenseManager pluginLicenseManager) {
   		this.pluginLicenseManager = pluginLicenseManager;
    }
    private void addlog(String msg) {
    }

    public boolean islicenceOK() {

        boolean licencedPlgn = false;
        
        // getLicense returns an Option, so isDefined is checked before get, which would fail on an
        // empty one.
        if (this.pluginLicenseManager.getLicense().isDefined()) {

            PluginLicense license = pluginLicenseManager.getLicense().get();
            
            if (license.isValid()) {
                licencedPlgn = true;
            }
        }
        return licencedPlgn;
    }
}
