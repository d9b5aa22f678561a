/*
 * Keeps user contribution counters for each space in the Bandana list "advqstsuserslist", one
 * '#'-delimited line per user found by "#userName:<name>#". An ScUser is created empty, loaded by
 * name or parsed from a stored line. Counters change only in memory through setters and
 * increments. save then upserts this user's line through Common.addOrUpdt and writes the whole
 * list back. listUsers rebuilds each stored line as an ScUser and filters by answers made.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.ArrayList;
import java.util.List;

public class ScUser {

    private String userName;
    private int nbQuestionsAsked=0;
    private int nbAnswersMade=0;
    private int nbAnswersAccepted=0;
    private String spaceKey;
    private BandanaManager bandanaManager;
    private Common common;

    public String getUserName() {
        return userName;
    }

    public int getNbQuestionsAsked() {
        return nbQuestionsAsked;
    }

    public void setNbQuestionsAsked(int nbQuestionsAsked) {
        this.nbQuestionsAsked = nbQuestionsAsked;
    }

    /**
     * val is added as given, so a negative value lowers the count.
     */
    public void incrementNbQuestionsAsked(int val) {
        this.nbQuestionsAsked += val;
    }
    public int getNbAnswersMade() {
        return nbAnswersMade;
    }

    public void setNbAnswersMade(int nbAnswersMade) {
        this.nbAnswersMade = nbAnswersMade;
    }

    public int getNbAnswersAccepted() {
        return nbAnswersAccepted;
    }

    public void setNbAnswersAccepted(int nbAnswersAccepted) {
        this.nbAnswersAccepted = nbAnswersAccepted;
    }

    /**
     * Leaves userName null; used for calls such as listUsers that do not need one user.
     */
    public ScUser(BandanaManager bandanaManager, String spaceKey) {
        this.bandanaManager = bandanaManager;
        this.spaceKey = spaceKey;
        common = new Common(bandanaManager);
    }


    public ScUser(BandanaManager bandanaManager, String spaceKey, String userName) {
        this.bandanaManager = bandanaManager;
        this.spaceKey = spaceKey;
        common = new Common(bandanaManager);
        this.userName=userName;
        // Zeros are set so that a user missing from the list starts at zero. initFromBandanaLine
        // overwrites only the keys present in the line.
        nbQuestionsAsked=0;
        nbAnswersMade=0;
        nbAnswersAccepted=0;

        // The '#' on both sides bounds the name the way generateStoreLine writes it.
        String searchw = "#userName:"+this.userName+"#";
        List<String> arr = common.getBandanaArray(spaceKey, "advqstsuserslist");
        int isearch = common.searchInList(arr,searchw);
        if (isearch != -1) { // found in stored list
            String line = arr.get(isearch);
            initFromBandanaLine(line);
        }
    }



    public ScUser(String line, BandanaManager bandanaManager, String spaceKey) {
        this.bandanaManager = bandanaManager;
        this.spaceKey = spaceKey;
        common = new Common(bandanaManager);
        initFromBandanaLine(line);
    }

    // stored line format: #userName:...#nbQuestionsAsked:...#nbAnswersMade:...#nbAnswersAccepted:...#

    public void initFromBandanaLine(String line) {
        // The leading '#' gives an empty first segment, which matches no key. A non-numeric
        // counter throws NumberFormatException.
        String[] values = line.split("#");
        for (String val : values){
            if (val.contains("userName:")) {
                userName = val.replace("userName:","");
            }
            if (val.contains("nbQuestionsAsked:")) {
                nbQuestionsAsked = Integer.parseInt( val.replace("nbQuestionsAsked:","") );
            }
            if (val.contains("nbAnswersMade:")) {
                nbAnswersMade = Integer.parseInt( val.replace("nbAnswersMade:","") );
            }
            if (val.contains("nbAnswersAccepted:")) {
                nbAnswersAccepted = Integer.parseInt( val.replace("nbAnswersAccepted:","") );
            }
        }
    }


    /**
     * Example: user "u1" with 2 questions, 5 answers and 1 accepted gives
     * "#userName:u1#nbQuestionsAsked:2#nbAnswersMade:5#nbAnswersAccepted:1#". The name must not
     * contain '#'.
     */
    public String generateStoreLine() {
        String res ="#";
        res=res+"userName:"+userName+"#";
        res=res+"nbQuestionsAsked:"+nbQuestionsAsked+"#";
        res=res+"nbAnswersMade:"+nbAnswersMade+"#";
        res=res+"nbAnswersAccepted:"+nbAnswersAccepted+"#";
        return res;
    }

    public void save() {
        List<String> arr = common.getBandanaArray(spaceKey, "advqstsuserslist" );
        String searchw = "#userName:"+userName+"#";
        String newline = generateStoreLine();
        arr = common.addOrUpdt(arr, searchw, newline);
        bandanaManager.setValue(new ConfluenceBandanaContext(spaceKey), "advqstsuserslist",arr);
    }


    public List<ScUser> listUsers(String spaceKey, int contribBetween1, int contribBetween2){
        List<String> arr = common.getBandanaArray(spaceKey, "advqstsuserslist" );
            List<ScUser> arrScUsers = new ArrayList<ScUser>();
        for(String line : arr){
            ScUser scUser = new ScUser(line,bandanaManager,spaceKey);
            // The range is inclusive. With bounds 1 and 3, a user with 0 answers and 2 questions
            // is excluded here because 0 < 1.
            if (scUser.getNbAnswersMade()>=contribBetween1 && scUser.getNbAnswersMade()<=contribBetween2){
                // Drops lines whose counters are all zero, which matters only when contribBetween1
                // is 0 or less.
                if (scUser.getNbQuestionsAsked()>0 || scUser.getNbAnswersMade()>0 || scUser.getNbAnswersAccepted()>0){
                    arrScUsers.add(scUser);
                }
            }
        }
        return arrScUsers;
    }
}
