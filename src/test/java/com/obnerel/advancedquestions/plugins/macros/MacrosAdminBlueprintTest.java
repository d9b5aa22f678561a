/*
 * Runs the plugin's four macros, the admin action, the space-tools link and the question blueprint
 * against a host started over HTTP for each test. The licence check refuses, so licensedView first
 * confirms that a macro returns the not-licensed view. It then renders the macro's Velocity
 * template itself, with the action, the space key and licenseOK set. The tests follow the src
 * links and forms of that output back to the host with open and submit. askAndAnswer runs before
 * each test, so every test starts with one question page, asked by alice and answered once by bob.
 */
package com.obnerel.advancedquestions.plugins.macros;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.obnerel.advancedquestions.plugins.actions.AdminAdvancedquestions;
import com.obnerel.advancedquestions.plugins.classes.Question;
import com.opensymphony.webwork.ServletActionContext;
import host.ConfluenceHost;
import host.HostTestBase;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The macros, the admin page, its space-tools link and the blueprint. The licence stand-in always
 * refuses, so the licensed views are rendered here from behind the check, with the context that the
 * code builds when licensed, and their links and forms are followed to the host.
 */
public class MacrosAdminBlueprintTest extends HostTestBase {
    /**
     * Every not-licensed view contains this marker text; the tests count it or require it.
     */
    private static final String NOT_LICENSED = "advancedquestions-notlicensed";
    private ConfluenceHost host;
    private long page;

    @Before
    public void askAndAnswer() throws Exception {
        // The base class starts the server. The host it stores as an attribute gives access to
        // components, object creation and views.
        host = (ConfluenceHost) server.getAttribute("host");
        // The page holds the question macro with a question parameter, so the question view and
        // updatequestiondesc have a parameter to work on.
        page = createPage("How to X", "<ac:structured-macro ac:name=\"scadv-update-question-desc\">"
                + "<ac:parameter ac:name=\"question\">Why?</ac:parameter></ac:structured-macro>");
        // addqst registers the page as alice's question. addanswer gives it bob's answer 1, which
        // the later "0 1 0" counts rely on.
        qsts("alice", "addqst", "pageid", "" + page);
        qsts("bob", "addanswer", "pageid", "" + page, "content", "Like this");
    }

    /** Runs the macro on the page as Confluence does, then renders its view as the licensed branch would. */
    private String licensedView(String user, Macro macro, String template, String parameter, Map<String, Object> extra) throws Exception {
        // Macros and templates read the signed-in user from the thread, so the user is set before
        // executing.
        AuthenticatedUserThreadLocal.set(new ConfluenceUser(user, user));
        Map<String, String> parameters = new HashMap<String, String>();
        // Only macros that read a named parameter get one, and its value is always "Why?".
        if (parameter != null) parameters.put(parameter, "Why?");
        // The macro is executed with a context built from the setup page and must return the
        // not-licensed view; the assertion fails if the licence check ever passes.
        String unlicensed = macro.execute(parameters, "", new DefaultConversionContext(host.component(PageManager.class).getPage(page).toPageContext()));
        assertTrue(unlicensed.contains(NOT_LICENSED));
        // extra is copied into a new map because callers pass singleton or empty maps, which
        // cannot be added to.
        Map<String, Object> context = new HashMap<String, Object>(extra);
        context.put("action", macro);
        context.put("spaceKey", "DOC");
        // licenseOK set to true selects the template's licensed branch.
        context.put("licenseOK", true);
        return VelocityUtils.getRenderedTemplate(template, context);
    }

    private Macro macro(Class<?> type) throws Exception {
        return (Macro) host.create(type.getName());
    }

    @Test
    public void everyMacroShowsItsNotLicensedViewAndThePageRendersAroundIt() throws Exception {
        StringBuilder body = new StringBuilder("<p>top</p>");
        // The page gets one of each macro, with no parameters.
        for (String name : new String[] {"scadv-questions-index", "scadv-list-questions", "scadv-list-answers", "scadv-update-question-desc"}) {
            body.append("<ac:structured-macro ac:name=\"").append(name).append("\"></ac:structured-macro>");
        }
        String view = open("/pages/viewpage.action?pageId=" + createPage("All", body + "<p>bottom</p>"));
        // Four markers show that every macro rendered its not-licensed view. The heading and the
        // paragraphs around them show the rest of the page still renders.
        assertEquals(4, all(view, "(" + NOT_LICENSED + ")").size());
        assertTrue(view.contains("<h1>All</h1>") && view.contains("<p>top</p>") && view.contains("<p>bottom</p>"));
    }

    @Test
    public void behindTheCheckTheIndexAndTheListShowTheSpacesQuestionsAndContributors() throws Exception {
        // The index view is given baseurl for its src links. The first link loads the question
        // list and the second loads the contributors.
        String index = licensedView("alice", macro(QuestionsIndex.class), "macros/scadvancedquestions.vm", null,
                Collections.<String, Object>singletonMap("baseurl", base));
        assertTrue(open(all(index, "src=\"([^\"]*)\"").get(0)).contains(">How to X</a>"));
        // bob asked no questions, made one answer and had none accepted.
        assertEquals("0 1 0", counts(open(all(index, "src=\"([^\"]*)\"").get(1)), "bob"));
        // macroTitle is both the macro's parameter and the template value shown as the list
        // heading.
        String list = licensedView("alice", macro(Listquestions.class), "macros/sclistquestions.vm", "macroTitle",
                Collections.<String, Object>singletonMap("macroTitle", "Open questions"));
        assertTrue(list.contains("<h2>Open questions</h2>"));
        assertTrue(open(first(list, "src=\"([^\"]*)\"")).contains(">How to X</a>"));
    }

    @Test
    public void behindTheCheckTheAnswersMacroListsThePagesAnswersAndPostsNewOnes() throws Exception {
        ListAnswers macro = (ListAnswers) macro(ListAnswers.class);
        // pageid is set directly so the answers view targets the setup page.
        macro.pageid = page;
        String view = licensedView("alice", macro, "macros/sclistanswers.vm", null, Collections.<String, Object>emptyMap());
        assertTrue(open(first(view, "src=\"([^\"]*)\"")).contains(">Like this</div>"));
        // The empty form tag selects the first form. Submitting it as admin with new content posts
        // a second answer, so the response lists two.
        assertEquals(2, all(submit(view, "", "os_username", "admin", "content", "Or that"), "(id=\"answer-)").size());
    }

    @Test
    public void behindTheCheckTheQuestionMacroRegistersThePageAndLetsItsCreatorEditIt() throws Exception {
        // The page carries the question macro but is not yet registered. page is repointed so
        // licensedView executes the macro on this page.
        long fresh = page = createPage("New", "<ac:structured-macro ac:name=\"scadv-update-question-desc\"/>");
        Map<String, Object> question = Collections.<String, Object>singletonMap("question",
                new Question(fresh, "DOC", host.component(BandanaManager.class), host.component(PageManager.class)));
        Macro macro = macro(UpdateQuestion.class);
        // questionDescription is private, so reflection sets it to the text the template must
        // show.
        Field description = UpdateQuestion.class.getDeclaredField("questionDescription");
        description.setAccessible(true);
        description.set(macro, "Why?");
        String view = licensedView("alice", macro, "macros/scupdatequestion.vm", "question", question);
        assertTrue(view.contains("<div class=\"description\">Why?</div>"));
        // Following the view's src as alice registers the page, so the space now counts two
        // questions.
        open(first(view, "src=\"([^\"]*)\"") + "&os_username=alice");
        assertEquals("2", first(qsts("bob", "getquestions"), "class=\"total\">(\\d+)"));
        // The question is read again after registration, so the template sees what is now stored
        // for it.
        question = Collections.<String, Object>singletonMap("question",
                new Question(fresh, "DOC", host.component(BandanaManager.class), host.component(PageManager.class)));
        // bob did not create the question, so his view has no edit form.
        assertFalse(licensedView("bob", macro, "macros/scupdatequestion.vm", "question", question).contains("<form"));
        // alice's form posts the new description, which then appears in the page storage.
        submit(licensedView("alice", macro, "macros/scupdatequestion.vm", "question", question), "", "content", "How, then?");
        assertTrue(open("/plugins/viewstorage/viewpagestorage.action?pageId=" + fresh).contains("How, then?"));
    }

    @Test
    public void theAdminPageIsNotLicensedForAllAndBehindTheCheckItsFormsSearch() throws Exception {
        for (String user : new String[] {"admin", "alice"}) {
            // The action answers not licensed to the space admin and to a plain user alike.
            assertTrue(open("/plugins/advancedquestions/adminadvancedquestions.action?key=DOC&os_username=" + user).contains(NOT_LICENSED));
        }
        AdminAdvancedquestions admin = (AdminAdvancedquestions) host.create(AdminAdvancedquestions.class.getName());
        // execute reads the request from ServletActionContext; this proxy returns DOC for every
        // getParameter call.
        ServletActionContext.setRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, arguments) -> method.getName().equals("getParameter") ? "DOC" : ""));
        // "notlicenced" is the result execute gives when the licence check refuses.
        assertEquals("notlicenced", admin.execute());
        Map<String, Object> context = Collections.<String, Object>singletonMap("action", admin);
        // The success view is rendered directly with the action in context, as it would be if
        // execute had passed.
        String success = VelocityUtils.getRenderedTemplate(host.view("adminadvancedquestions", "success"), context);
        // The questions form asks for at least one answer, over any dates and either state, which
        // keeps the setup question.
        assertTrue(submit(success, "questions", "dt1", "", "dt2", "", "nbanswers1", "1", "nbanswers2", "", "accepted", "all").contains(">How to X</a>"));
        // Answer bounds 1..1 keep bob with his one answer.
        assertEquals("0 1 0", counts(submit(success, "users", "nbanswers1", "1", "nbanswers2", "1"), "bob"));
        // The usernotadmin view names the space in its message.
        assertTrue(VelocityUtils.getRenderedTemplate(host.view("adminadvancedquestions", "usernotadmin"), context)
                .contains("Only the administrators of the space DOC"));
    }

    @Test
    public void theSpaceToolsLinkShowsForTheSpaceAdministratorOnly() throws Exception {
        String link = "/plugins/advancedquestions/adminadvancedquestions.action?key=DOC\">Advanced questions</a>";
        // Only admin, the space administrator, gets the link; alice and an anonymous visitor do
        // not.
        assertTrue(open("/pages/viewpage.action?pageId=" + page + "&os_username=admin").contains(link));
        assertFalse(open("/pages/viewpage.action?pageId=" + page + "&os_username=alice").contains(link));
        assertFalse(open("/pages/viewpage.action?pageId=" + page + "&os_username=").contains(link));
    }

    @Test
    public void aPageFromTheQuestionBlueprintHoldsBothMacrosAndTakesAnswers() throws Exception {
        // Naming the blueprint module key makes the host build the new page's body from the
        // blueprint.
        String created = open("/pages/createpage.action?os_username=alice&spaceKey=DOC&title=Asked"
                + "&blueprintModuleKey=com.obnerel.advancedquestions:question-blueprint");
        String id = first(created, "pageId=(\\d+)");
        String storage = open("/plugins/viewstorage/viewpagestorage.action?pageId=" + id);
        assertTrue(storage.contains("ac:name=\"scadv-update-question-desc\"") && storage.contains("ac:name=\"scadv-list-answers\""));
        // The blueprint page works with the actions: it takes an answer, lists it, and shows up
        // among the questions with 1 answer.
        qsts("bob", "addanswer", "pageid", id, "content", "An answer");
        assertTrue(qsts("alice", "listanswers", "pageid", id).contains(">An answer</div>"));
        assertEquals("1", first(qsts("alice", "getquestions"), ">Asked</a>.*?class=\"answers\">(\\d+)"));
        // updatequestiondesc rewrites the question parameter of the macro the blueprint placed.
        qsts("alice", "updatequestiondesc", "pageid", id, "content", "What now?");
        assertTrue(open("/plugins/viewstorage/viewpagestorage.action?pageId=" + id).contains("What now?</ac:parameter>"));
    }
}
