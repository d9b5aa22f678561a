/* Stand-in for Confluence's API, not part of the plugin: handed in, never called. */
package com.atlassian.mywork.service;

public class LocalNotificationService {
}
