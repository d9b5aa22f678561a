/*
 * Confluence macro that renders the question-update template for the page it is placed on. On a
 * licensed render, execute builds a Question from the page id, the space key and the storage and
 * page managers, puts it in the Velocity context, and records the macro's "question" parameter as
 * the description. The template reaches the description and base URL through the macro itself,
 * stored as "action". The description getter HTML-encodes the text on the way out.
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
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.obnerel.advancedquestions.plugins.classes.Common;
import com.obnerel.advancedquestions.plugins.classes.PlgLicense;
import com.obnerel.advancedquestions.plugins.classes.Question;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateQuestion implements Macro {
	
	public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
	private final String TEMPLATE = "macros/scupdatequestion.vm";
	private Common common;
	private String spaceKey;
	private String questionDescription;
	
	private PlgLicense plgLicense ;
	private PluginLicenseManager pluginLicenseManager;
	private String baseUrl;
	
	private SettingsManager settingsManager;
	private BandanaManager bandanaManager;
	private PageManager pageManager;
	
	/**
	 * Marked HTML-safe so Velocity does not escape the already encoded value a second time. A null
	 * description is returned as null, and a<b comes back as a&lt;b.
	 */
	@HtmlSafe
	public String getQuestionDescription() {
		if (questionDescription == null) {
			return null;
		}
		return HtmlUtil.htmlEncode(questionDescription);
	}

	public UpdateQuestion(SettingsManager settingsManager,BandanaManager bandanaManager,PageManager pageManager,PluginLicenseManager pluginLicenseManager) {
		this.settingsManager = settingsManager;
		this.bandanaManager = bandanaManager;
		this.pageManager = pageManager;
		
		this.pluginLicenseManager = pluginLicenseManager;
		this.plgLicense= new PlgLicense(pluginLicenseManager);
        this.common=new Common(this.bandanaManager);
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	@HtmlSafe
	public String showBandanas() {
		String res = "";
		return res;
	}
	
	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
		
		this.spaceKey=context.getSpaceKey();
		// Set before rendering because the template reads it through getBaseUrl.
		this.baseUrl = settingsManager.getGlobalSettings().getBaseUrl();
		
		Map<String, Object> ctx = MacroUtils.defaultVelocityContext();
		ctx.put("action", this);
		ctx.put("spaceKey", spaceKey);

		boolean licenseOK=this.plgLicense.islicenceOK();
		ctx.put("licenseOK", licenseOK);
		if(licenseOK){
			ContentEntityObject contentEntityObject = context.getEntity();
			long pageid=contentEntityObject.getId();

			// A new Question is built on every licensed render, so it reflects the page currently
			// being rendered.
			Question question=new Question(pageid,this.spaceKey,this.bandanaManager,this.pageManager);
			ctx.put("question", question);
			// Reset first so an absent parameter yields an empty description instead of one left
			// from an earlier render.
			questionDescription="";
			if (parameters.containsKey("question")) {
				questionDescription=parameters.get("question");
			}

		}
	
		return VelocityUtils.getRenderedTemplate(TEMPLATE, ctx);
				
		
	}

	
	
	/**
	 * No body is accepted, and the output is rendered as a block.
	 */
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	public OutputType getOutputType() {
		return OutputType.BLOCK;
	}
}
