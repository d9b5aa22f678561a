/*
 * Keeps a record for each question page in a space-scoped Bandana list under the key
 * "advqstslist", one '#'-delimited key:value line per page, and turns those lines into Question
 * objects. A Question is built from explicit values, by finding its page id in that list, or from
 * a stored line. generateStoreLine and initFromBandanaLine convert between the fields and that
 * text. save and addQuestionFirstTime read the whole list through Common, change it in memory and
 * write the whole list back. getQuestions and searchQuestions use the current instance only for
 * its managers and rebuild every stored line, adding the title and path of each line's page.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Question {

    public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");

    private String spaceKey;
    /**
     * Creation date text; searchQuestions parses it as "yyyy-MM-dd HH:mm", so a line whose date
     * has another layout is skipped there.
     */
    private String sdateCre;
    /**
     * Identifies the record: the stored list is searched for "#idpg:<id>#".
     */
    private long idPage;
    private String creator="";
    private int answersNb;
    /**
     * Accepted-answer count; acceptAnsw moves it by one and never takes it below zero.
     */
    private int nbAnswersAccpeted=0;
    private Common common;
    private BandanaManager bandanaManager;
    private PageManager pageManager;
    private String questionTitle;
    /**
     * Relative URL path of the page until completeUrl prefixes a base URL.
     */
    private String questionPath;

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionPath() {
        return questionPath;
    }

    public void setAnswersNb(int answersNb) {
        this.answersNb = answersNb;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public int getAnswersNb() {
        return answersNb;
    }

    public String getSdateCre() {
        return sdateCre;
    }

    public long getIdPage() {
        return idPage;
    }

    public String getCreator() {
        return creator;
    }

    public int getNbAnswersAccpeted() {
        return nbAnswersAccpeted;
    }

    /**
     * True when no creator is recorded (null or empty) or the creator matches the logged-in user's
     * name. An anonymous visitor is the creator only when none is recorded.
     */
    public boolean isCurrentUserCreator(){
        boolean res = false;
        ConfluenceUser currentuser = AuthenticatedUserThreadLocal.get();
        if (creator==null || creator.isEmpty() || (currentuser != null && creator.equals(currentuser.getName()))){
            res = true;
        }
        return res;
    }

    public Question(BandanaManager bandanaManager, PageManager pageManager, String spaceKey, String sdateCre, long idPage, String creator, int answersNb, int nbAnswersAccpeted) {
        this.pageManager = pageManager;
        this.bandanaManager = bandanaManager;
        this.spaceKey = spaceKey;
        this.sdateCre = sdateCre;
        this.idPage = idPage;
        this.creator = creator;
        this.answersNb = answersNb;
        this.nbAnswersAccpeted = nbAnswersAccpeted;
        // Every list read in this class goes through this helper, built on the same BandanaManager
        // that the writes use.
        common = new Common(bandanaManager);
    }

    /**
     * Loads the stored line for this page from the space's list. If none is found, every field
     * except idPage and spaceKey keeps its default.
     */
    public Question(long idPage, String spaceKey, BandanaManager bandanaManager, PageManager pageManager ) {
        this.bandanaManager = bandanaManager;
        this.pageManager = pageManager;
        this.idPage = idPage;
        this.spaceKey = spaceKey;
        common = new Common(bandanaManager);
        List<String> arr = common.getBandanaArray(spaceKey, "advqstslist");
        // The '#' on both sides bounds the id the way generateStoreLine writes it, so the token is
        // the whole id field and not just its leading digits.
        String searchw = "#idpg:"+idPage+"#";
        int isearch = common.searchInList(arr,searchw);
        if (isearch != -1) { // found in stored list
            String line = arr.get(isearch);
            initFromBandanaLine(line);
        }

    }

    /**
     * Builds from a stored line and then reads the page. A line whose page no longer exists leaves
     * the title and path null.
     */
    public Question(String line, BandanaManager bandanaManager, PageManager pageManager) {
        this.bandanaManager = bandanaManager;
        this.pageManager = pageManager;
        common = new Common(bandanaManager);
        initFromBandanaLine(line);
        // If the line had no idpg field, idPage is still 0 when the page is looked up.
        Page qpg = pageManager.getPage(idPage);
        if (qpg != null) {
            this.questionTitle = qpg.getDisplayTitle();
            this.questionPath = qpg.getUrlPath();
        }
    }

    /**
     * Appends a line only when none exists for this page and returns true only then. Unlike save,
     * it leaves an existing record untouched.
     */
    public boolean addQuestionFirstTime() {
        boolean added =false;
        List<String> arr = common.getBandanaArray(spaceKey, "advqstslist");
        String searchw = "#idpg:"+idPage+"#";
        int isearch = common.searchInList(arr,searchw);
        if (isearch == -1) {

            String newline = generateStoreLine();
            arr.add(newline);
            // The whole list is replaced under the space's context, not just the new line.
            bandanaManager.setValue(new ConfluenceBandanaContext(spaceKey), "advqstslist",arr);
            added = true;
        }

        return added;
    }

    /**
     * Passes the key and the new line to common.addOrUpdt and stores whatever list it returns.
     */
    public void save() {
        List<String> arr = common.getBandanaArray(spaceKey, "advqstslist" );
        String searchw = "#idpg:"+idPage+"#";
        String newline = generateStoreLine();
        arr = common.addOrUpdt(arr, searchw, newline);
        bandanaManager.setValue(new ConfluenceBandanaContext(spaceKey), "advqstslist",arr);
    }
    /**
     * Example: space "DS", page 42, creator "u1", 3 answers, 1 accepted gives
     * "#spckey:DS#dtcre:<date>#idpg:42#creator:u1#answersnb:3#nbAnswersAccpeted:1#". No value may
     * contain '#', because initFromBandanaLine splits on it.
     */
    public String generateStoreLine() {
        String res ="#";
        res=res+"spckey:"+spaceKey+"#";
        res=res+"dtcre:"+sdateCre+"#";
        res=res+"idpg:"+idPage+"#";
        res=res+"creator:"+creator+"#";
        res=res+"answersnb:"+answersNb+"#";
        res=res+"nbAnswersAccpeted:"+nbAnswersAccpeted+"#";
        return res;
    }

    // stored line format: #spckey:...#dtcre:...#idpg:...#creator:...#answersnb:...#nbAnswersAccpeted:...#
    public void initFromBandanaLine(String line) {
        // The leading '#' produces an empty first segment, which matches no key. A key absent from
        // the line leaves its field as it was.
        String[] values = line.split("#");
        for (String val : values){
            if (val.contains("spckey:")) {
                // replace removes every occurrence of the key text in the segment, not only the
                // prefix.
                spaceKey = val.replace("spckey:","");
            }
            if (val.contains("dtcre:")) {
                sdateCre = val.replace("dtcre:","");
            }
            if (val.contains("idpg:")) {
                // A non-numeric value throws NumberFormatException, which reaches the
                // constructor's caller.
                idPage = Long.parseLong( val.replace("idpg:","") );
            }
            if (val.contains("creator:")) {
                creator = val.replace("creator:","");
            }
            if (val.contains("answersnb:")) {
                answersNb = Integer.parseInt( val.replace("answersnb:","") );
            }
            if (val.contains("nbAnswersAccpeted:")) {
                nbAnswersAccpeted = Integer.parseInt( val.replace("nbAnswersAccpeted:","") );
            }
        }
    }

    private void addlog(String msg) {
    }


    public static boolean isInteger(String s) {
        // Decimal digits only.
        return isInteger(s,10);
    }
    /**
     * Accepts one optional leading '-' followed by digits valid in radix. "-" and "" return false.
     * Overflow is not checked, so a long digit string still passes and parseLong can throw on it.
     */
    public static boolean isInteger(String s, int radix) {
        if(s.isEmpty()) return false;
        for(int i = 0; i < s.length(); i++) {
            if(i == 0 && s.charAt(i) == '-') {
                if(s.length() == 1) return false;
                else continue;
            }
            if(Character.digit(s.charAt(i),radix) < 0) return false;
        }
        return true;
    }

    private Dates odates;
    /**
     * Parses the leading "yyyy-MM-dd" of dt and passes the Date to odates for display. Text that
     * does not parse prints the stack trace and yields "".
     */
    public String getFormattedDate(String dt) {
        DateFormat formatter_iso = new SimpleDateFormat("yyyy-MM-dd");
        String res = "";
        try {
            Date ddate = formatter_iso.parse(dt);
            res = odates.getDateFormatted(ddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Non-numeric ids are rejected before the lookup. A page that exists but is marked deleted
     * also counts as invalid.
     */
    public boolean IsPageValide(String pageid) {
        boolean res = false;
        if (isInteger(pageid)){
            Page page = pageManager.getPage(Long.parseLong(pageid));
            if (!(page==null) && !page.isDeleted()){
                res = true;
            }
        }

        return res;
    }

    /**
     * Prepends on every call, so calling it twice doubles the base URL.
     */
    public void completeUrl(String baseUrl) {
        questionPath = baseUrl+questionPath;
    }


    /**
     * Reads the list of the spaceKey argument, not this.spaceKey. Keeps stored order and does not
     * filter out missing or deleted pages.
     */
    public List<Question> getQuestions(String spaceKey, String baseUrl) {
        List<String> arr = common.getBandanaArray(spaceKey, "advqstslist" );
        List<Question> arrQuestions = new ArrayList<Question>();
        for (String questionline : arr){
            Question newQuestion = new Question(questionline,bandanaManager,pageManager);
            newQuestion.completeUrl(baseUrl);
            arrQuestions.add(newQuestion);
        }
        return arrQuestions;
    }

    /**
     * The count moves against the status word: "unaccepted" adds one and "accepted" removes one,
     * down to a floor of zero. Any other word changes nothing. Nothing is saved until save is
     * called.
     */
    public void acceptAnsw(String status) {
        if (status.equals("unaccepted")){

            this.nbAnswersAccpeted++;
        }
        if (status.equals("accepted")){
            if (this.nbAnswersAccpeted>0){
                this.nbAnswersAccpeted--;
            }
        }
    }

    public boolean IsPageValide(long pageid) {
        boolean res = false;
            Page page = pageManager.getPage(pageid);
            if (!(page==null) && !page.isDeleted()){
                res = true;
            }
        return res;
    }

    /**
     * sdt1 and sdt2 are "yyyy-MM-dd" bounds, and an empty bound means open-ended. The answer-count
     * range is inclusive at both ends. accepted is "all", "accepted" or "unaccepted".
     */
    public List<Question> searchQuestions(String spaceKey, String sdt1, String sdt2, int nbanswers1, int nbanswers2, String accepted){
        List<String> arr = common.getBandanaArray(spaceKey, "advqstslist" );
        List<Question>  arrQuestions = new ArrayList<Question>();
        for (String questionline : arr){
             Question question = new Question(questionline,bandanaManager,pageManager);
            DateFormat formatter_iso = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                // sdt1 and sdt2 are reassigned inside the loop, so each later line appends another
                // time suffix, as in "D 00:00 00:00". parse reads only the leading "yyyy-MM-dd
                // HH:mm" and ignores the rest, so the bounds stay the same for every line.
                if (sdt1.isEmpty()){
                    sdt1="1900-01-01 00:00";
                }
                if (sdt2.isEmpty()){
                    sdt2="2900-01-01 00:00";
                }
                sdt1 = sdt1+" 00:00";
                // Appending 23:59 makes the end day inclusive to the minute. An empty upper bound
                // already carries 00:00, which parse keeps.
                sdt2 = sdt2+ " 23:59";
                Date dt1 = formatter_iso.parse(sdt1);
                Date dt2 = formatter_iso.parse(sdt2);
                String sdateCre = question.getSdateCre();
                // A ParseException from either bound or from the stored date skips only this line,
                // through the catch below.
                Date dateCre = formatter_iso.parse(sdateCre);
                if (dateCre.compareTo(dt1)>=0 && dateCre.compareTo(dt2)<=0){
                    if (question.getAnswersNb()>=nbanswers1 && question.getAnswersNb()<=nbanswers2){
                        // "accepted" needs at least one accepted answer and "unaccepted" needs
                        // none. Any other word matches no line.
                        if (accepted.equals("all") || (accepted.equals("accepted") && question.getNbAnswersAccpeted()>0 ) || (accepted.equals("unaccepted") && question.getNbAnswersAccpeted()==0) ){
                            // The page lookup runs last, so only lines that pass the cheaper
                            // filters reach pageManager.
                            if (IsPageValide(question.getIdPage())){
                                arrQuestions.add(question);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return arrQuestions;
    }

    public List<String> getStrQuestions(String spaceKey) {

        List<String> arrquestions = common.getBandanaArray(spaceKey, "advqstslist" );
        // Lines sort as plain strings. Each begins with the space key and then the creation date
        // text, so lines that share a space key come out ordered by that date text.
        Collections.sort(arrquestions);
        return arrquestions;
    }

    /**
     * Keeps lines containing findStr as a substring, sorted as strings.
     */
    public List<String> getSubList(List<String> arr, String findStr){
        List<String> arrRes = new ArrayList<String>();
        for (String line : arr) {
            if (line.contains(findStr)){
                arrRes.add(line);
            }
        }
        Collections.sort(arrRes);
        return arrRes;
    }


    /**
     * Splits the first line that contains findStr and returns field rank. For example, ["a;b;c"]
     * with findStr "b", separator ";" and rank 2 gives "c". With no match the result is "". split
     * treats the separator as a regex and drops trailing empty fields, and a rank past the last
     * field throws.
     */
    public String getValueFromArr(List<String> arr, String findStr, String separator, int rank) {
        String res = "";
        String foundLine="";
        boolean found=false;
        for (int k=0; !found && k<arr.size(); k++  ) {
            String line =arr.get(k);
            if (line.contains(findStr)){
                foundLine = line;
                found = true;
            }
        }
        addlog(foundLine);
        if  (foundLine.contains(separator)) {
            String arrVals[] =  foundLine.split(separator);
            res = arrVals[rank];
        }
        return res;
    }
    /**
     * Event rows are '#'-separated: field 0 is the date, field 1 the time and field 4 the page id.
     */
    public String getStartTime(String evtRow){
        String[] arr = evtRow.split("#");
        return arr[1];
    }
    public String getEvtDateTime(String evtRow){
        String[] arr = evtRow.split("#");
        return arr[0]+" "+arr[1];
    }

    public String getEvtTitle(String evtRow) {
        String[] arr = evtRow.split("#");
        String pageid =  arr[4];
        String res = "";
        // A non-numeric id field throws NumberFormatException. A missing page yields "".
        Page page = pageManager.getPage(Long.parseLong(pageid));
        if (!(page==null)){
            res = page.getDisplayTitle();
        }
        return res;
    }
}
