/*
 * Confluence macro that renders the answer-list template for the page it sits on. The constructor
 * takes the platform managers and builds the license checker and helper once. Each execute call
 * records the space key and base URL on the instance and puts the macro itself into the Velocity
 * context as "action". It stores the page id only when the license check passes. The template
 * reads these values back through the getters, so execute must set them before it renders.
 */
package com.obnerel.advancedquestions.plugins.macros;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.obnerel.advancedquestions.plugins.classes.Common;
import com.obnerel.advancedquestions.plugins.classes.PlgLicense;
import com.obnerel.advancedquestions.plugins.classes.Question;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListAnswers implements Macro {
	
	/**
	 * Logs under the platform's lifecycle category rather than under this class's own name.
	 */
	public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
	private final String TEMPLATE = "macros/sclistanswers.vm";
	private Question question;
	private Common common;
	
	private String spaceKey;
	/**
	 * Keeps its previous value, or 0 before any licensed call, because execute assigns it only
	 * when the license check succeeds.
	 */
	long pageid;
	
	private PlgLicense plgLicense ;
	private PluginLicenseManager pluginLicenseManager;
	private String baseUrl;
	
	private SettingsManager settingsManager;
	private BandanaManager bandanaManager;
	private PageManager pageManager;
	private List<String> arrevnts;
	

	public String getBaseUrl() {
		return baseUrl;
	}

	public long getPageid() {
		return pageid;
	}

	public List<String> getArrevnts() {
		return arrevnts;
	}

	public ListAnswers(SettingsManager settingsManager,BandanaManager bandanaManager,PageManager pageManager,PluginLicenseManager pluginLicenseManager) {
		this.settingsManager = settingsManager;
		this.bandanaManager = bandanaManager;
		this.pageManager = pageManager;
		this.pluginLicenseManager = pluginLicenseManager;
		this.plgLicense= new PlgLicense(pluginLicenseManager);
        this.common=new Common(this.bandanaManager);
	}

	@HtmlSafe
	public String showBandanas() {
		String res = "";
		
		return res;
	}
	
	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
		
		this.spaceKey=context.getSpaceKey();
		this.baseUrl = settingsManager.getGlobalSettings().getBaseUrl();
		
		Map<String, Object> ctx = MacroUtils.defaultVelocityContext();
		// Exposing the macro itself lets the template call getBaseUrl and getPageid during
		// rendering.
		ctx.put("action", this);
		ctx.put("spaceKey", spaceKey);

		boolean licenseOK=this.plgLicense.islicenceOK();
		ctx.put("licenseOK", licenseOK);
		// Unlicensed renders skip the page lookup, and the template receives licenseOK as false to
		// decide what to show.
		if(licenseOK){
			ContentEntityObject contentEntityObject = context.getEntity();
			pageid=contentEntityObject.getId();
		
		}
		
		return VelocityUtils.getRenderedTemplate(TEMPLATE, ctx);
				
		
	}

	
	
	/**
	 * The macro takes no body, and its output is laid out as a block rather than inline.
	 */
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	public OutputType getOutputType() {
		return OutputType.BLOCK;
	}
}
