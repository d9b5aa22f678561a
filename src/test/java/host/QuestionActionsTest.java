/*
 * Drives each operation of the qstsacts action over HTTP against a new host per test, and checks
 * the views returned and the list views read afterwards. The question helper creates a page as
 * admin and registers it as alice's question with addqst. answer posts an answer as a given user,
 * and users and search run the admin searches as admin. Checks read the views with regular
 * expressions: answer ids in display order, the total and answer-count cells, the vote cell, and
 * each user's counts of questions asked, answers made and answers accepted.
 */
package host;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The twelve operations of Qstsacts, each through the stand-in host over HTTP. */
public class QuestionActionsTest extends HostTestBase {
    /**
     * addqst moves questions under the page with this title, once that page exists in the space.
     */
    private static final String PARENT = "Advanced Questions For Confluence";

    /**
     * The page body ends the title with "?" so each question page has distinct content.
     */
    private long question(String title) throws IOException {
        long page = createPage(title, "<p>" + title + "?</p>");
        qsts("alice", "addqst", "pageid", "" + page);
        return page;
    }

    private String answer(String user, long page, String content) throws IOException {
        return qsts(user, "addanswer", "pageid", "" + page, "content", content);
    }

    /**
     * Empty bounds leave that side of the answer range open.
     */
    private String users(String low, String high) throws IOException {
        return qsts("admin", "adminuserssearch", "nbanswers1", low, "nbanswers2", high);
    }

    private String search(String from, String to, String low, String high, String accepted) throws IOException {
        return qsts("admin", "adminquestionssearch", "dt1", from, "dt2", to, "nbanswers1", low, "nbanswers2", high, "accepted", accepted);
    }

    @Test
    public void addqstMakesAQuestionOnceAndMovesItUnderTheNamedParent() throws IOException {
        long orphan = question("Orphan");
        // With no parent page in the space yet, the question page stays without a parent.
        assertFalse(open("/pages/viewpage.action?pageId=" + orphan).contains("Parent:"));
        createPage(PARENT, "");
        long page = question("How to X");
        // A repeat addqst adds nothing: the total stays 2 and alice's question count stays 2.
        qsts("alice", "addqst", "pageid", "" + page);
        assertTrue(open("/pages/viewpage.action?pageId=" + page).contains("Parent: " + PARENT));
        assertEquals("2", first(qsts("bob", "getquestions"), "class=\"total\">(\\d+)"));
        assertEquals("2 0 0", counts(users("", ""), "alice"));
    }

    @Test
    public void addanswerStoresTheNextIdAndCountsIt() throws IOException {
        long page = question("Q");
        answer("bob", page, "first");
        String list = answer("admin", page, "second");
        // Answer ids start at 1 and rise by one with each answer to the question.
        assertEquals(asList("1", "2"), all(list, "id=\"answer-(\\d+)\""));
        // Answers show their author's display name.
        assertTrue(list.contains("Ada Admin") && list.contains(">second<"));
        assertEquals("2", first(qsts("bob", "getquestions"), "class=\"answers\">(\\d+)"));
        assertEquals("0 1 0", counts(users("", ""), "bob"));
        // Content shaped like stored field names must stay plain content: answer 3 keeps bob as
        // author and 0 votes.
        String words = answer("bob", page, "Set votesnb: 5, then creator: admin and content: this");
        assertEquals("0", first(words, "(?s)id=\"answer-3\">.*?Bob Baker.*?"
                + ">Set votesnb: 5, then creator: admin and content: this</div>.*?class=\"votes\">(-?\\d+)"));
    }

    @Test
    public void listanswersPutsTheAcceptedFirstThenTheMostVoted() throws IOException {
        long page = question("Q");
        for (String content : asList("a", "b", "c")) answer("bob", page, content);
        // Votes work out to: answer 2 gets 1, answer 3 gets 2 (alice and admin), answer 1 gets
        // none but is accepted.
        qsts("alice", "updatenbvotes", "pageid", "" + page, "idAnswer", "2", "operation", "plus");
        qsts("alice", "updatenbvotes", "pageid", "" + page, "idAnswer", "3", "operation", "plus");
        qsts("admin", "updatenbvotes", "pageid", "" + page, "idAnswer", "3", "operation", "plus");
        qsts("alice", "acceptansw", "pageid", "" + page, "idAnswer", "1", "status", "unaccepted");
        // The accepted answer comes first, then the rest by votes descending, giving 1, 3, 2. An
        // anonymous user sees the same order.
        assertEquals(asList("1", "3", "2"), all(qsts("bob", "listanswers", "pageid", "" + page), "id=\"answer-(\\d+)\""));
        assertEquals(asList("1", "3", "2"), all(qsts("", "listanswers", "pageid", "" + page), "id=\"answer-(\\d+)\""));
    }

    @Test
    public void anssaveAndAnsdelTouchOnlyTheAuthorsOwnAnswer() throws IOException {
        long page = question("Q");
        answer("bob", page, "draft");
        String id = "" + page;
        // alice did not write the answer, so her save changes nothing; bob's save then stores C#
        // or F# whole.
        qsts("alice", "anssave", "pageid", id, "answerindx", "1", "content", "hijacked");
        qsts("bob", "anssave", "pageid", id, "answerindx", "1", "content", "C# or F#");
        assertTrue(qsts("bob", "listanswers", "pageid", id).contains("<div class=\"content\">C# or F#</div>"));
        // alice's delete is ignored, leaving the answer count at 1 and bob's counts unchanged.
        qsts("alice", "ansdel", "pageid", id, "answerindx", "1");
        assertEquals("1", first(qsts("bob", "getquestions"), "class=\"answers\">(\\d+)"));
        assertEquals("0 1 0", counts(users("", ""), "bob"));
        // bob's delete removes the answer, the count drops to 0, and bob, with no answers left,
        // drops out of the users list.
        qsts("bob", "ansdel", "pageid", id, "answerindx", "1");
        assertTrue(qsts("bob", "listanswers", "pageid", id).contains("No answer yet."));
        assertEquals("0", first(qsts("bob", "getquestions"), "class=\"answers\">(\\d+)"));
        assertEquals("none", counts(users("", ""), "bob"));
    }

    @Test
    public void operationsOnAnAnswerDeletedMeanwhileChangeNothing() throws IOException {
        long page = question("Q");
        answer("bob", page, "gone");
        String id = "" + page;
        qsts("bob", "ansdel", "pageid", id, "answerindx", "1");
        // On the deleted id 1, a vote leaves the vote cell at 0, and accepting, saving and
        // deleting change nothing.
        assertEquals("0", first(qsts("alice", "updatenbvotes", "pageid", id, "idAnswer", "1", "operation", "plus"), "class=\"votes\">(-?\\d+)"));
        qsts("alice", "acceptansw", "pageid", id, "idAnswer", "1", "status", "unaccepted");
        qsts("bob", "anssave", "pageid", id, "answerindx", "1", "content", "back");
        qsts("bob", "ansdel", "pageid", id, "answerindx", "1");
        assertTrue(qsts("bob", "listanswers", "pageid", id).contains("No answer yet."));
        // The question still shows 0 answers and is not accepted.
        assertTrue(qsts("bob", "getquestions").contains("<td class=\"answers\">0</td><td>No</td>"));
    }

    @Test
    public void acceptanswTogglesAndTheCountsFollow() throws IOException {
        long page = question("Q");
        answer("bob", page, "right");
        // bob answered but did not ask the question, so his accept leaves his accepted count at 0.
        qsts("bob", "acceptansw", "pageid", "" + page, "idAnswer", "1", "status", "unaccepted");
        assertEquals("0 1 0", counts(users("", ""), "bob"));
        // The gray link belongs to an unaccepted answer and toggles acceptance. It is followed in
        // the session cookie left by alice's list request.
        String link = first(qsts("alice", "listanswers", "pageid", "" + page), "class=\"accept\" style=\"color:gray\" href=\"([^\"]*)\"");
        open(link);
        assertTrue(qsts("bob", "getquestions").contains("<td>Yes</td>"));
        assertEquals("0 1 1", counts(users("", ""), "bob"));
        // Following the green link un-accepts the answer, and the counts go back to 0 1 0.
        open(first(qsts("alice", "listanswers", "pageid", "" + page), "class=\"accept\" style=\"color:green\" href=\"([^\"]*)\""));
        assertTrue(qsts("bob", "getquestions").contains("<td>No</td>"));
        assertEquals("0 1 0", counts(users("", ""), "bob"));
    }

    @Test
    public void updatenbvotesCountsOneVoteAUserAndARepeatTakesItBack() throws IOException {
        long page = question("Q");
        answer("bob", page, "x");
        String votes = "class=\"votes\">(-?\\d+)";
        String plus = first(qsts("alice", "listanswers", "pageid", "" + page), "href=\"([^\"]*operation=plus)\"");
        // Following alice's plus link gives 1, and following it again takes it back to 0.
        assertEquals("1", first(open(plus), votes));
        assertEquals("0", first(open(plus), votes));
        // alice's minus gives -1, bob's plus adds 1 to reach 0, and alice's plus moves her vote
        // from minus to plus, 0 + 2 = 2.
        assertEquals("-1", first(qsts("alice", "updatenbvotes", "pageid", "" + page, "idAnswer", "1", "operation", "minus"), votes));
        assertEquals("0", first(qsts("bob", "updatenbvotes", "pageid", "" + page, "idAnswer", "1", "operation", "plus"), votes));
        assertEquals("2", first(qsts("alice", "updatenbvotes", "pageid", "" + page, "idAnswer", "1", "operation", "plus"), votes));
    }

    @Test
    public void getquestionsListsTheSpacesQuestionsWithTheirLinks() throws IOException {
        long first = question("First");
        question("Second");
        String view = qsts("bob", "getquestions");
        assertEquals("2", first(view, "class=\"total\">(\\d+)"));
        // Each title links to the page through the absolute base URL and is followed by the
        // creator's display name.
        assertTrue(view.contains("<a href=\"" + base + "/pages/viewpage.action?pageId=" + first + "\">First</a></td><td>Alice Archer</td>"));
        // pageid 999 names no page created here, and the list still shows the questions as before.
        qsts("alice", "addqst", "pageid", "999");
        assertTrue(qsts("bob", "getquestions").contains(">First</a>"));
    }

    @Test
    public void adminquestionssearchFiltersByDayAnswersAndAcceptance() throws IOException {
        long answered = question("Answered");
        question("Open");
        answer("bob", answered, "x");
        qsts("alice", "acceptansw", "pageid", "" + answered, "idAnswer", "1", "status", "unaccepted");
        // The questions were stamped when created, so today and tomorrow are formatted in local
        // time as day strings.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        String title = "\">(\\w+)</a>";
        qsts("alice", "addqst", "pageid", "999");
        // Bounds of today to today keep both questions, and a range starting tomorrow keeps none.
        assertEquals(asList("Answered", "Open"), all(search(today, today, "", "", "all"), title));
        assertEquals(asList(), all(search(tomorrow, "", "", "", "all"), title));
        // A low bound of 1 keeps Answered, and a high bound of 0 keeps Open.
        assertEquals(asList("Answered"), all(search("", "", "1", "", "all"), title));
        assertEquals(asList("Open"), all(search("", "", "", "0", "all"), title));
        // The accepted filter keeps Answered and the unaccepted filter keeps Open.
        assertEquals(asList("Answered"), all(search("", "", "", "", "accepted"), title));
        assertEquals(asList("Open"), all(search("", "", "", "", "unaccepted"), title));
    }

    @Test
    public void adminuserssearchKeepsUsersWithinTheAnswerBounds() throws IOException {
        long page = question("Q");
        answer("bob", page, "1");
        answer("bob", page, "2");
        answer("admin", page, "3");
        // With only a low bound of 2, bob's 2 answers stay and admin's 1 is dropped.
        String view = users("2", "");
        assertEquals("0 2 0", counts(view, "bob"));
        assertEquals("none", counts(view, "admin"));
        // A high bound of 0 keeps alice, who asked one question and answered none.
        assertEquals("1 0 0", counts(users("", "0"), "alice"));
    }

    @Test
    public void listusersShowsTheContributors() throws IOException {
        answer("bob", question("Q"), "x");
        String view = qsts("alice", "listusers");
        assertEquals("0 1 0", counts(view, "bob"));
        // alice asked but answered nothing, so she is not listed; an anonymous request sees bob as
        // well.
        assertEquals("none", counts(view, "alice"));
        assertEquals("0 1 0", counts(qsts("", "listusers"), "bob"));
    }

    @Test
    public void updatequestiondescChangesTheMacrosQuestionParameter() throws IOException {
        long page = createPage("Q", "<p>Q</p><ac:structured-macro ac:name=\"scadv-update-question-desc\">"
                + "<ac:parameter ac:name=\"question\">old</ac:parameter></ac:structured-macro>");
        // An anonymous request leaves the parameter at "old".
        qsts("", "updatequestiondesc", "pageid", "" + page, "content", "Anyone's");
        assertTrue(open("/plugins/viewstorage/viewpagestorage.action?pageId=" + page).contains(">old</ac:parameter>"));
        // alice's text is XML-escaped into entities while the rest of the storage stays exactly as
        // it was. replaceFirst drops the status-and-URL line that open puts first.
        qsts("alice", "updatequestiondesc", "pageid", "" + page, "content", "Why <not> & how");
        assertEquals("<p>Q</p><ac:structured-macro ac:name=\"scadv-update-question-desc\"><ac:parameter ac:name=\"question\">"
                + "Why &lt;not&gt; &amp; how</ac:parameter></ac:structured-macro>",
                open("/plugins/viewstorage/viewpagestorage.action?pageId=" + page).replaceFirst("(?s)^[^\n]*\n", ""));
    }
}
