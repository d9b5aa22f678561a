/* Stand-in for UPM's API, not part of the plugin. No licence can be installed here: it always
 * answers that none is, and nothing changes that. */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public final class PluginLicenseManager {
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
