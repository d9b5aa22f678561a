package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;

/** A new stand-in host a test, asked over HTTP as a browser would, keeping its session cookie. */
public abstract class HostTestBase {
    protected Server server;
    protected String base;

    @Before
    public void startHost() throws Exception {
        // The default handler is JVM-wide; a new one per test keeps sessions from leaking between
        // tests.
        CookieHandler.setDefault(new CookieManager());
        // Port 0 takes a free port; the next line reads the one actually bound.
        server = ConfluenceHost.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }

    /** GETs a path or a link of a page (its &amp;s as a browser reads them); fails on an error status. */
    protected String open(String pathOrUrl) throws IOException {
        // Links copied from HTML carry &amp; for &.
        String url = pathOrUrl.replace("&amp;", "&");
        HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
        int status = connection.getResponseCode();
        // getInputStream throws on an error status, so the error stream is read instead.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // "\\A" reads the whole body; an empty body makes next() throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        if (status >= 400) throw new AssertionError(status + " " + body);
        // The status and the final URL make up a first line; callers that need the bare body strip
        // it.
        return status + " " + connection.getURL() + "\n" + body;
    }

    protected static String query(String... namesAndValues) throws IOException {
        StringBuilder query = new StringBuilder();
        // Names and values come in pairs; an odd count throws. Only values are URL-encoded.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            query.append('&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        return query.toString();
    }

    /** Makes a page of the space DOC as admin; returns its id. */
    protected long createPage(String title, String content) throws IOException {
        String page = open("/pages/createpage.action?os_username=admin" + query("spaceKey", "DOC", "title", title, "content", content));
        return Long.parseLong(first(page, "pageId=(\\d+)"));
    }

    /** Runs an operation of the qstsacts action in the space DOC as that user. */
    protected String qsts(String user, String operation, String... namesAndValues) throws IOException {
        // An empty user name runs the operation anonymously.
        return open("/plugins/advancedquestions/qstsacts.action?action=" + operation
                + query("spaceKey", "DOC", "os_username", user) + query(namesAndValues));
    }

    /** Sends the first form of a view whose tag holds that text, as a browser would: its hidden fields and these. */
    protected String submit(String html, String formTag, String... namesAndValues) throws IOException {
        // formTag is a regex fragment; "" matches the first form, and (?s) lets the form span
        // lines.
        String form = first(html, "(?s)(<form[^>]*" + formTag + ".*?</form>)");
        StringBuilder url = new StringBuilder(first(form, "action=\"([^\"]*)\"") + "?");
        // Finds hidden fields only when type, name and value come in this order.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
        while (hidden.find()) url.append(query(hidden.group(1), hidden.group(2)));
        return open(url + query(namesAndValues));
    }

    protected static List<String> all(String html, String regex) {
        List<String> found = new ArrayList<String>();
        // Each regex must have a capture group, as group 1 is collected.
        for (Matcher matcher = Pattern.compile(regex).matcher(html); matcher.find(); ) found.add(matcher.group(1));
        return found;
    }

    protected static String first(String html, String regex) {
        List<String> found = all(html, regex);
        if (found.isEmpty()) throw new AssertionError("no " + regex + " in " + html);
        return found.get(0);
    }

    /** A user's questions asked, answers made and answers accepted, from a users view. */
    protected static String counts(String usersView, String user) {
        Matcher m = Pattern.compile("~" + user + "\">[^<]*</a></td><td>(\\d+)</td><td>(\\d+)</td><td>(\\d+)").matcher(usersView);
        // The columns are questions, answers and accepted answers; "none" means the user is not
        // listed.
        return m.find() ? m.group(1) + " " + m.group(2) + " " + m.group(3) : "none";
    }
}
