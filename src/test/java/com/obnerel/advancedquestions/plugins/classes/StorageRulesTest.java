/*
 * Checks the storage rules of Question, Answer, ScUser and Dates directly, without HTTP, against
 * one BandanaManager and one PageManager per test instance. Each test first signs alice in. The
 * question helper then creates a page in space DOC and registers it as a question, so answers and
 * searches work on pages that exist in the PageManager. Search results are compared as page ids,
 * in the order searchQuestions returns them.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the stored questions, answers and user counts, on the stand-in Bandana store. */
public class StorageRulesTest {
    /**
     * Every Question, Answer and ScUser in a test shares this store, so what one writes the others
     * read. JUnit builds a new instance for each test, so nothing carries over between tests.
     */
    private final BandanaManager bandana = new BandanaManager();
    private final PageManager pages = new PageManager();

    @Before
    public void signIn() {
        // isCurrentUserCreator reads the signed-in user from this thread, so alice is set before
        // each test. The first test clears it to check the signed-out case.
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("alice", "Alice Archer"));
    }

    /**
     * The date uses the yyyy-MM-dd HH:mm form, which searchQuestions filters by day. The two ints
     * are the stored answer count and the accepted count.
     */
    private Question question(String date, int answers, int accepted) {
        // The date goes into the title so each call makes a distinct page. The id comes from the
        // page manager, so the question points at a page that exists.
        long id = pages.createPage("DOC", "Q" + date, "").getId();
        Question question = new Question(bandana, pages, "DOC", date, id, "alice", answers, accepted);
        // Registering here means each test starts from a stored question. A second call returns
        // false, as the first test checks.
        question.addQuestionFirstTime();
        return question;
    }

    private static List<Long> ids(List<Question> questions) {
        List<Long> ids = new ArrayList<Long>();
        for (Question question : questions) ids.add(question.getIdPage());
        return ids;
    }

    @Test
    public void aQuestionIsStoredOnceAndReadBack() {
        Question question = question("2020-03-01 10:00", 2, 1);
        // A repeat registration is refused and leaves the list under key advqstslist of space DOC
        // with a single entry.
        assertFalse(question.addQuestionFirstTime());
        assertEquals(1, new Common(bandana).getBandanaArray("DOC", "advqstslist").size());
        // This constructor loads the question by page id. Equal store lines show every stored
        // field survives the round trip.
        Question read = new Question(question.getIdPage(), "DOC", bandana, pages);
        assertEquals(question.generateStoreLine(), read.generateStoreLine());
        assertEquals("alice", read.getCreator());
        assertEquals(2, read.getAnswersNb());
        // With nobody signed in, isCurrentUserCreator must answer false rather than fail.
        AuthenticatedUserThreadLocal.set(null);
        assertFalse(read.isCurrentUserCreator());
        // 2147483648 is one past Integer.MAX_VALUE, so this checks that a page id stays a long
        // through storage and lookup.
        new Question(bandana, pages, "DOC", "2020-03-01 10:00", 2147483648L, "bob", 0, 0).addQuestionFirstTime();
        assertEquals("bob", new Question(2147483648L, "DOC", bandana, pages).getCreator());
    }

    @Test
    public void searchQuestionsKeepsWholeDaysCountsAcceptanceAndLivePages() {
        // The day bounds are whole days: 00:00 on the first day and 23:59 on the last are inside
        // the range, and 00:00 of the next day is outside it.
        long first = question("2020-03-01 00:00", 0, 0).getIdPage();
        long last = question("2020-03-02 23:59", 3, 1).getIdPage();
        long after = question("2020-03-03 00:00", 5, 0).getIdPage();
        long trashed = question("2020-03-01 12:00", 1, 0).getIdPage();
        // The trashed question matches the date range and the unaccepted filter, so its absence
        // from those results shows that searches skip trashed pages.
        pages.trashPage(pages.getPage(trashed));
        // The question with page id 0 serves only as the receiver of searchQuestions.
        Question search = new Question(0, "DOC", bandana, pages);
        assertEquals(asList(first, last), ids(search.searchQuestions("DOC", "2020-03-01", "2020-03-02", 0, 100, "all")));
        // Empty dates set no date bound. The answer bounds are inclusive: 3..5 keeps the counts 3
        // and 5 and drops 0.
        assertEquals(asList(last, after), ids(search.searchQuestions("DOC", "", "", 3, 5, "all")));
        // "accepted" keeps only the question stored with accepted 1, and "unaccepted" keeps those
        // with 0.
        assertEquals(asList(last), ids(search.searchQuestions("DOC", "", "", 0, 100, "accepted")));
        assertEquals(asList(first, after), ids(search.searchQuestions("DOC", "", "", 0, 100, "unaccepted")));
    }

    @Test
    public void aSecondVoteTakesTheFirstBackAndMinusAfterPlusMovesIt() {
        // The answer starts at 0 votes, not accepted, on a fresh question.
        Answer answer = new Answer(question("2020-03-01 10:00", 0, 0), 1, "2020-03-01 10:00", "bob", 0, false, "x", bandana);
        assertEquals(1, answer.updateNbVotes("plus"));
        // A second plus from the same user takes the first back, so the total returns from 1 to 0.
        assertEquals(0, answer.updateNbVotes("plus"));
        answer.updateNbVotes("plus");
        // Plus and then minus moves the vote: 1 drops by two to -1, and the user leaves the plus
        // voters.
        assertEquals(-1, answer.updateNbVotes("minus"));
        // Collapsing && lets the check hold however many separators the removal leaves; what
        // matters is that no voter name remains.
        assertEquals("&", answer.getPlusVotants().replace("&&", "&"));
        // A repeated minus takes the vote back, from -1 to 0.
        assertEquals(0, answer.updateNbVotes("minus"));
        answer.updateNbVotes("minus");
        // Minus and then plus moves the vote the other way, from -1 to +1.
        assertEquals(1, answer.updateNbVotes("plus"));
    }

    @Test
    public void acceptAnswSetsTheStateAndSaysWhetherItChanged() {
        Answer answer = new Answer(question("2020-03-01 10:00", 0, 0), 1, "2020-03-01 10:00", "bob", 0, false, "x", bandana);
        // acceptAnsw is given the current state. From "unaccepted" it accepts and returns true.
        // The same stale state passed again returns false, meaning nothing changed.
        assertTrue(answer.acceptAnsw("unaccepted"));
        assertEquals("accepted", answer.answAccepted("status"));
        assertFalse(answer.acceptAnsw("unaccepted"));
        assertTrue(answer.acceptAnsw("accepted"));
        // After un-accepting, answAccepted("color") reports gray.
        assertEquals("gray", answer.answAccepted("color"));
        assertFalse(answer.acceptAnsw("accepted"));
    }

    @Test
    public void anAnswerWithHashesIsStoredAndReadBackWhole() {
        Question question = question("2020-03-01 10:00", 0, 0);
        // Content with # characters must come back whole after it is stored and read back.
        new Answer(question, 7, "2020-03-01 10:00", "bob", 0, false, "C# or F#", bandana).addNewAnswer();
        Answer read = new Answer(7, question, bandana);
        assertEquals("C# or F#", read.getContent());
        assertEquals("bob", read.getCreator());
    }

    @Test
    public void userCountsMatchWholeNamesAndListUsersKeepsActiveOnesWithinBounds() {
        ScUser anna = new ScUser(bandana, "DOC", "anna");
        anna.setNbAnswersMade(2);
        anna.save();
        new ScUser(bandana, "DOC", "idle").save();
        ScUser ann = new ScUser(bandana, "DOC", "ann");
        // Counts belong to the whole user name: ann shares anna's prefix but reads 0.
        assertEquals(0, ann.getNbAnswersMade());
        assertEquals(2, new ScUser(bandana, "DOC", "anna").getNbAnswersMade());
        // Bounds 0..2 keep only anna. idle is dropped even though its 0 answers lie in range, and
        // ann was never saved.
        assertEquals(1, ann.listUsers("DOC", 0, 2).size());
        // Bounds 3..9 exclude anna's 2 answers, leaving nobody.
        assertEquals(0, ann.listUsers("DOC", 3, 9).size());
    }

    @Test
    public void datesDropAMidnightTime() {
        Dates dates = new Dates(new UserAccessor(), new FormatSettingsManager(), new LocaleManager());
        // A 00:00 time is left out of the formatted date, and any other time is kept.
        assertEquals("Mar 01, 2020", dates.getDateFormatted("2020-03-01 00:00"));
        assertEquals("Mar 01, 2020 10:30", dates.getDateFormatted("2020-03-01 10:30"));
    }
}
