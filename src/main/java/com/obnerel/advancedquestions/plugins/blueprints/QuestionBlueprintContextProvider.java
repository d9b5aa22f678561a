/*
 * Supplies the template context for a question blueprint when a page is created from it, through
 * the create-content plugin's provider hook. It is built with seven Confluence services, which it
 * keeps in fields. updateBlueprintContext then reads the space key from the incoming context and
 * hands the same context back without adding entries.
 */
package com.obnerel.advancedquestions.plugins.blueprints;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.createcontent.api.contextproviders.AbstractBlueprintContextProvider;
import com.atlassian.confluence.plugins.createcontent.api.contextproviders.BlueprintContext;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.mywork.service.LocalNotificationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionBlueprintContextProvider extends AbstractBlueprintContextProvider {

    /**
     * Logs under a fixed lifecycle category name rather than this class's name, the same category
     * the other classes here use.
     */
    public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");

	private LocalNotificationService localNotificationService;
	private SettingsManager settingsManager;
	private PageManager pageManager;
	private BandanaManager bandanaManager;
	private UserAccessor userAccessor;
	private FormatSettingsManager formatSettingsManager;
	private LocaleManager localeManager;

    QuestionBlueprintContextProvider(LocalNotificationService localNotificationService, SettingsManager settingsManager, 
                                    PageManager pageManager, BandanaManager bandanaManager, UserAccessor userAccessor, 
                                    FormatSettingsManager formatSettingsManager, LocaleManager localeManager) {
		this.localNotificationService = localNotificationService;
		this.settingsManager = settingsManager;
		this.pageManager = pageManager;
		this.bandanaManager = bandanaManager;
		this.userAccessor = userAccessor;
		this.formatSettingsManager = formatSettingsManager;
		this.localeManager = localeManager;
    } 
    
   @Override
    protected BlueprintContext updateBlueprintContext(BlueprintContext blueprintContext) {

		// The context must hold a non-null "spaceKey" entry, since toString is called on it
		// directly.
		String spaceKey = blueprintContext.get("spaceKey").toString();

        return blueprintContext;
    }
}
