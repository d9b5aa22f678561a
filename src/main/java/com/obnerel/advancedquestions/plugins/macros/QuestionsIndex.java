/*
 * Confluence macro that renders the questions index template. Each execute call builds a Velocity
 * context with the macro, the space key and the license flag. It adds the global base URL under
 * "baseurl" only when the license check passes, and then renders.
 */
package com.obnerel.advancedquestions.plugins.macros;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.obnerel.advancedquestions.plugins.classes.PlgLicense;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionsIndex implements Macro {
	
	public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
	private final String TEMPLATE = "macros/scadvancedquestions.vm";
	/**
	 * Created in the constructor from the injected license manager and consulted on every render.
	 */
	private PlgLicense plgLicense ;
	private PluginLicenseManager pluginLicenseManager;
	
	private SettingsManager settingsManager;
	private BandanaManager bandanaManager;
	
	public QuestionsIndex(SettingsManager settingsManager,BandanaManager bandanaManager,PluginLicenseManager pluginLicenseManager) {
		this.settingsManager = settingsManager;
		this.bandanaManager = bandanaManager;
		this.pluginLicenseManager = pluginLicenseManager;
		this.plgLicense= new PlgLicense(pluginLicenseManager);
	}


	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
	
		
		Map<String, Object> ctx = MacroUtils.defaultVelocityContext();
		ctx.put("action", this);
		ctx.put("spaceKey", context.getSpaceKey());

		boolean licenseOK=this.plgLicense.islicenceOK();
		ctx.put("licenseOK", licenseOK);
		if(licenseOK){
			context.getEntity();
			// Read on each call, so a changed base URL appears on the next render. Unlicensed
			// renders leave "baseurl" out of the context, and the template sees it unset.
			String baseUrl = settingsManager.getGlobalSettings().getBaseUrl();
			ctx.put("baseurl", baseUrl);
		}
		
		return VelocityUtils.getRenderedTemplate(TEMPLATE, ctx);
	}

	
	
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	public OutputType getOutputType() {
		return OutputType.BLOCK;
	}
}
