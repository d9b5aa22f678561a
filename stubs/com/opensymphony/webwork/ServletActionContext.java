/* Stand-in for webwork's API, not part of the plugin: the request an action runs for. */
package com.opensymphony.webwork;

import javax.servlet.http.HttpServletRequest;

public class ServletActionContext {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static void setRequest(HttpServletRequest request) {
        REQUEST.set(request);
    }
}
