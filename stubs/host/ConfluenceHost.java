/* Stand-in Confluence host, not part of the plugin: it loads the plugin from its own
 * atlassian-plugin.xml and does Confluence's part for it over HTTP on this machine, no more. It
 * builds each module's class with the stand-in managers, signs in by the os_username parameter (no
 * password: a stand-in for sign-in), runs the plugin's actions and renders their views, and keeps
 * pages whose macros it renders, with the space-tools links whose condition passes, and makes pages
 * from blueprints. Start: mvn compile exec:java [-Dhost.port=8090] */
package host;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.plugins.createcontent.api.contextproviders.AbstractBlueprintContextProvider;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.UserManager;
import com.opensymphony.webwork.ServletActionContext;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfluenceHost extends HttpServlet {
    private final Element descriptor;
    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();
    private final Map<String, Macro> macros = new HashMap<String, Macro>();
    private final PageManager pageManager = new PageManager();
    private final UserManager userManager = new UserManager();
    private final XhtmlContent xhtmlContent = new XhtmlContent();
    private final SpaceManager spaceManager = new SpaceManager();
    private final I18nResolver i18nResolver;

    public ConfluenceHost(String baseUrl) throws Exception {
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(ConfluenceHost.class.getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        i18nResolver = new I18nResolver(modules("resource").get(0).getAttribute("location"));
        for (Object component : new Object[] {new BandanaManager(), pageManager, spaceManager, userManager,
                new UserAccessor(), new PermissionManager(), new FormatSettingsManager(), new LocaleManager(),
                new SettingsManager(baseUrl), xhtmlContent, new PluginLicenseManager(), new LabelManager(),
                new LocalNotificationService(), i18nResolver}) {
            components.put(component.getClass(), component);
        }
        userManager.addUser(new ConfluenceUser("admin", "Ada Admin"));
        userManager.addUser(new ConfluenceUser("alice", "Alice Archer"));
        userManager.addUser(new ConfluenceUser("bob", "Bob Baker"));
        spaceManager.createSpace("DOC").getAdministrators().add("admin");
        for (Element macro : modules("xhtml-macro")) {
            macros.put(macro.getAttribute("name"), (Macro) create(macro.getAttribute("class")));
        }
    }

    /** Starts the host on localhost at that port (0: any free one); its base URL is built from it. */
    public static Server start(int port) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        connector.open();
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ConfluenceHost host = new ConfluenceHost("http://localhost:" + connector.getLocalPort());
        context.addServlet(new ServletHolder(host), "/*");
        server.setAttribute("host", host);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.getInteger("host.port", 8090));
        System.out.println("Confluence stand-in at " + server.getURI());
        server.join();
    }

    private List<Element> modules(String tag) {
        NodeList nodes = descriptor.getElementsByTagName(tag);
        List<Element> elements = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private Element module(String tag, String attribute, String value) {
        for (Element element : modules(tag)) {
            if (element.getAttribute(attribute).equals(value)) {
                return element;
            }
        }
        return null;
    }

    /** The stand-in manager of that type that the host hands in. */
    public <T> T component(Class<T> type) {
        return type.cast(components.get(type));
    }

    /** Builds a module's class through its constructor, public or not, handing in components by type. */
    public Object create(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            // Components are matched by exact class, so a parameter typed by an interface, a
            // supertype or an absent type gets null, where Confluence's container would inject any
            // matching bean.
            arguments[i] = components.get(constructor.getParameterTypes()[i]);
        }
        return constructor.newInstance(arguments);
    }

    /** The view of an action's result, as the descriptor names it. */
    public String view(String actionName, String result) {
        for (Element view : elements(module("action", "name", actionName), "result")) {
            if (view.getAttribute("name").equals(result)) {
                return view.getTextContent().trim().replaceFirst("^/", "");
            }
        }
        throw new IllegalStateException("no view of " + actionName + " for " + result);
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> elements = new ArrayList<Element>();
        for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("UTF-8");
        String signIn = request.getParameter("os_username");
        try {
            if (signIn != null) {
                request.getSession().setAttribute("user", userManager.getUser(signIn));
            }
            AuthenticatedUserThreadLocal.set((ConfluenceUser) request.getSession().getAttribute("user"));
            ServletActionContext.setRequest(request);
            String path = request.getRequestURI();
            if (path.equals(UserAccessor.DEFAULT_PROFILE_PICTURE)) {
                response.setContentType("image/png");
                // Unlike Confluence's default picture, a blank 1×1 PNG is served.
                ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", response.getOutputStream());
                return;
            }
            String html;
            if (path.equals("/pages/createpage.action")) {
                // Pages are made with no permission check and no check for a duplicate title in
                // the space, unlike Confluence.
                response.sendRedirect("/pages/viewpage.action?pageId=" + createPage(request).getId());
                return;
            } else if (path.equals("/pages/viewpage.action")) {
                html = viewPage(page(request));
            } else if (path.equals("/plugins/viewstorage/viewpagestorage.action")) {
                response.setContentType("text/plain;charset=UTF-8");
                response.getWriter().write(page(request).getBodyAsString());
                return;
            } else {
                html = runAction(path);
            }
            if (html == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
                response.setContentType("text/html;charset=UTF-8");
                response.getWriter().write("<!DOCTYPE html>\n<html><body>\n" + html + "\n</body></html>\n");
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            AuthenticatedUserThreadLocal.set(null);
            ServletActionContext.setRequest(null);
        }
    }

    private Page page(HttpServletRequest request) {
        return pageManager.getPage(Long.parseLong(request.getParameter("pageId")));
    }

    /** A page of the given content, or of a blueprint's content template, as the create dialog makes it. */
    private Page createPage(HttpServletRequest request) throws Exception {
        String spaceKey = request.getParameter("spaceKey");
        String body = request.getParameter("content");
        String blueprintKey = request.getParameter("blueprintModuleKey");
        if (blueprintKey != null) {
            Element blueprint = module("blueprint", "key", blueprintKey.substring(blueprintKey.indexOf(':') + 1));
            Element template = module("content-template", "key", blueprint.getAttribute("content-template-key"));
            Map<String, Object> context = new HashMap<String, Object>();
            context.put("spaceKey", spaceKey);
            context = ((AbstractBlueprintContextProvider) create(elements(template, "context-provider").get(0).getAttribute("class")))
                    .getContextMap(context);
            String location = elements(template, "resource").get(0).getAttribute("location");
            body = new Scanner(ConfluenceHost.class.getResourceAsStream("/" + location), "UTF-8").useDelimiter("\\A").next();
            for (Map.Entry<String, Object> value : context.entrySet()) {
                // Only the exact self-closed at:var tag with nothing but at:name is replaced, and
                // every value is HTML-escaped; any other form of the tag stays in the body.
                body = body.replace("<at:var at:name=\"" + value.getKey() + "\"/>", HtmlUtil.htmlEncode(String.valueOf(value.getValue())));
            }
        }
        return pageManager.createPage(spaceKey, request.getParameter("title"), body);
    }

    /** An action of the descriptor's xwork package, a new instance a request, rendered with $action. */
    private String runAction(String path) throws Exception {
        Element pack = (Element) descriptor.getElementsByTagName("package").item(0);
        String prefix = pack.getAttribute("namespace") + "/";
        if (!path.startsWith(prefix) || !path.endsWith(".action")) {
            return null;
        }
        String name = path.substring(prefix.length(), path.length() - ".action".length());
        Element action = module("action", "name", name);
        if (action == null) {
            return null;
        }
        Object instance = create(action.getAttribute("class"));
        // Request parameters are not set on the action as webwork's parameter interceptor would
        // set them; the action sees them only through ServletActionContext.
        String result = (String) instance.getClass().getMethod("execute").invoke(instance);
        Map<String, Object> context = new HashMap<String, Object>();
        // The template gets only $action, unlike Confluence, whose action views also get other
        // values.
        context.put("action", instance);
        return VelocityUtils.getRenderedTemplate(view(name, result), context);
    }

    /** The title, the parent's title and the body, each macro replaced by its module's output. */
    private String viewPage(Page page) throws Exception {
        ConversionContext context = new DefaultConversionContext(page.toPageContext());
        String body = xhtmlContent.replaceMacros(page.getBodyAsString(), definition -> {
            Macro macro = macros.get(definition.getName());
            try {
                // An unknown macro renders as nothing, rather than as Confluence's unknown-macro
                // notice.
                return macro == null ? "" : macro.execute(definition.getParameters(), "", context);
            } catch (Exception e) {
                return "<div class=\"error\">" + HtmlUtil.htmlEncode(String.valueOf(e)) + "</div>";
            }
        });
        StringBuilder html = new StringBuilder("<h1>" + HtmlUtil.htmlEncode(page.getDisplayTitle()) + "</h1>\n");
        if (page.getParent() != null) {
            html.append("<p class=\"parent\">Parent: ").append(HtmlUtil.htmlEncode(page.getParent().getDisplayTitle())).append("</p>\n");
        }
        html.append("<div class=\"body\">").append(body).append("</div>\n<ul class=\"space-tools\">\n");
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("space", spaceManager.getSpace(page.getSpaceKey()));
        // A new condition instance is built for each item on every view, and no condition
        // parameters are passed to it.
        for (Element item : modules("web-item")) {
            Element condition = elements(item, "condition").get(0);
            if (item.getAttribute("section").startsWith("system.space.tools")
                    && ((BaseConfluenceCondition) create(condition.getAttribute("class"))).shouldDisplay(where)) {
                String link = VelocityUtils.getRenderedContent(elements(item, "link").get(0).getTextContent().trim(), where);
                String label = i18nResolver.getText(elements(item, "label").get(0).getAttribute("key"));
                html.append("<li><a href=\"").append(HtmlUtil.htmlEncode(link)).append("\">").append(HtmlUtil.htmlEncode(label)).append("</a></li>\n");
            }
        }
        return html.append("</ul>").toString();
    }
}
