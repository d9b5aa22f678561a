/*
 * Confluence macro that renders the question-list template with an optional title. The constructor
 * stores the injected managers and builds the license checker and a date helper from the user,
 * format and locale services. Execute then fills a fresh Velocity context with the macro itself,
 * the space key, the title and the license flag, and returns the rendered template. Unlike the
 * sibling macros, it reads no page-specific data, so the license check affects only the flag it
 * passes on.
 */
package com.obnerel.advancedquestions.plugins.macros;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.obnerel.advancedquestions.plugins.classes.Dates;
import com.obnerel.advancedquestions.plugins.classes.PlgLicense;
import com.obnerel.advancedquestions.plugins.classes.Question;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Listquestions implements Macro {
	
	public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
	private final String TEMPLATE = "macros/sclistquestions.vm";
	private Question question;
	private Dates odates;
	private PlgLicense plgLicense ;
	private PluginLicenseManager pluginLicenseManager;
	private String baseUrl;
	
	private SettingsManager settingsManager;
	private BandanaManager bandanaManager;
	private PageManager pageManager;
	private UserAccessor userAccessor;
	private FormatSettingsManager formatSettingsManager;
	private LocaleManager localeManager;
	private List<String> arrevnts;
	

	public String getBaseUrl() {
		return baseUrl;
	}

	public List<String> getArrevnts() {
		return arrevnts;
	}

	public Listquestions(SettingsManager settingsManager,BandanaManager bandanaManager,PageManager pageManager,
			PluginLicenseManager pluginLicenseManager,UserAccessor userAccessor,
			 FormatSettingsManager formatSettingsManager,
			  LocaleManager localeManager) {
		
		this.settingsManager = settingsManager;
		this.bandanaManager = bandanaManager;
		this.pageManager = pageManager;
		this.pluginLicenseManager = pluginLicenseManager;
		this.userAccessor = userAccessor;
	    this.formatSettingsManager=formatSettingsManager;
	    this.localeManager=localeManager;
		this.plgLicense= new PlgLicense(pluginLicenseManager);
        // Built once per macro instance and reused across renders.
        this.odates=new Dates(userAccessor,formatSettingsManager,localeManager);
	}


	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
		
		String spaceKey=context.getSpaceKey();
		// Refreshed on every call, licensed or not, so getBaseUrl returns the current global
		// setting when the template calls it.
		this.baseUrl = settingsManager.getGlobalSettings().getBaseUrl();
		
		Map<String, Object> ctx = MacroUtils.defaultVelocityContext();
		ctx.put("action", this);
		ctx.put("spaceKey", spaceKey);
		// Defaults to empty, so an absent parameter yields "" while {macroTitle=FAQ} yields "FAQ".
		String macroTitle="";
		if (parameters.containsKey("macroTitle")) {
			macroTitle=parameters.get("macroTitle");
		}
		ctx.put("macroTitle", macroTitle);
		
		// The template gets only the flag, and nothing else in execute depends on it.
		boolean licenseOK=this.plgLicense.islicenceOK();
		ctx.put("licenseOK", licenseOK);
		
	
		return VelocityUtils.getRenderedTemplate(TEMPLATE, ctx);
				
		
	}

		
	 
	/**
	 * No body is accepted, and the output is block-level.
	 */
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	public OutputType getOutputType() {
		return OutputType.BLOCK;
	}
}
