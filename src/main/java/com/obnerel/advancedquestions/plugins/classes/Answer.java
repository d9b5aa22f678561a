/*
 * Models one answer to a question and persists it as a single '#'-delimited text line inside a
 * list stored per space in Bandana, under the question's page id followed by "advqstanswers".
 * Constructors either start blank, parse a stored line, or look one up by id, and
 * initFromBandanaLine and generateStoreLine convert between fields and that line format. Voting,
 * acceptance and content edits change only the in-memory fields, so save, addNewAnswer or delete
 * must follow to write the list back; each of these rereads the list first. Common supplies the
 * list lookup and add-or-replace helpers.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;

import java.util.ArrayList;
import java.util.List;

public class Answer implements Comparable<Answer> {
    
	private Common common;
    /**
     * Zero until a constructor or parsed line sets it; save and delete locate the stored line by
     * this id.
     */
    private int idAnswer = 0;
    public int getIdAnswer() {
        return idAnswer;
    }

    private Question question;
    private String sdateCre;
    public String getSdateCre() {
        return sdateCre;
    }

    private String creator;
    public String getCreator() {
        return creator;
    }

    /**
     * Boxed, so it stays null until a line is parsed or the full constructor runs; compareTo needs
     * it non-null.
     */
    private Integer votesNb;
    public Integer getVotesNb() {
        return votesNb;
    }

    private boolean isAnswerAccpeted;
    public boolean isAnswerAccpeted() {
        return isAnswerAccpeted;
    }

    public boolean isCurrentQuestionCreator() {
        boolean res = false;
        //check if  current User is cretor of selected question
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        // Anonymous users get false; the null check runs before the name is read.
        if (user != null && this.question.getCreator().equals(user.getName())) {
            res = true;
        }
        return res;
    }

    public boolean isCurrentAnswerCreator() {
        boolean res = false;
        //check if  current User is cretor of selected answer
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user != null && this.creator.equals(user.getName())) {
            res = true;
        }
        return res;
    }

    private String content;
    /**
     * Reverses the substitution that setContent and the full constructor apply, so callers get the
     * original '#' characters back; the HtmlSafe annotation makes Velocity output the text without
     * HTML escaping.
     */
    @HtmlSafe
    public String getContent() {
            //since # in content cannot be store, symbol is converted to scdzesymb
            return content == null ? null : content.replace("scdzesymb", "#");
    }
    
    private BandanaManager bandanaManager;

    /**
     * All fields stay at their defaults: id 0, null strings and vote count, and "&" for both voter
     * lists.
     */
    public Answer(Question question, BandanaManager bandanaManager) {
        this.question = question;
        this.bandanaManager = bandanaManager;
        common = new Common(bandanaManager);
        idAnswer = 0;
    }
    
	public Answer(String bandanaLine, Question question, BandanaManager bandanaManager) {
        this.question = question;
        this.bandanaManager = bandanaManager;
        common = new Common(bandanaManager);
        initFromBandanaLine(bandanaLine);
    }
    
    public Answer(int idAnswer, Question question, BandanaManager bandanaManager) {
        this.question = question;
        this.bandanaManager = bandanaManager;
        common = new Common(bandanaManager);
        // The '#' on both sides anchors the match, so searching for id 3 finds "#idanswer:3#" but
        // not "#idanswer:31#".
        String searchw = "#idanswer:"+idAnswer+"#";
        //get answers on question
        List<String> arr = common.getBandanaArray(this.question.getSpaceKey(), this.question.getIdPage()+"advqstanswers");
        int isearch = common.searchInList(arr, searchw);
        // When no stored line has this id, the object keeps its default field values instead of
        // failing.
        if (isearch != -1) {
            String line = arr.get(isearch);
            initFromBandanaLine(line);        
        }
    }

	public void setContent(String content) {
        // Stored lines are split on '#', so a raw '#' in the content would cut the field short;
        // the token stands in for it until getContent restores it.
        this.content = content.replace("#", "scdzesymb");
    }
    public Answer(Question question, int idAnswer, String sdateCre, String creator, int votesNb, boolean isAnswerAccpeted, String content, BandanaManager bandanaManager) {
        this.question = question;
        this.idAnswer = idAnswer;
        this.sdateCre = sdateCre;
        this.creator = creator;
        this.votesNb = votesNb;
        this.isAnswerAccpeted= isAnswerAccpeted;
        //to allow strange character such # to be store
        this.content = content.replace("#", "scdzesymb");
        this.common = new Common(bandanaManager);
        this.bandanaManager = bandanaManager;
    }

    /**
     * Builds a new Answer from every stored line of this answer's question, in list order; this
     * instance's own fields are left unchanged.
     */
    public List<Answer> getAnswers() {
        List<String> arr = common.getBandanaArray(this.question.getSpaceKey(), this.question.getIdPage()+"advqstanswers");
        List<Answer> arrAnswers = new  ArrayList<Answer>();
        for(String answerline : arr) {
            arrAnswers.add(new Answer(answerline, this.question, bandanaManager));
        }
        return arrAnswers;
	}
    
    /**
     * Loads the final stored line into this instance, which after addNewAnswer is the line just
     * appended; an empty list leaves the fields untouched.
     */
    public void getLastAnswer() {
        List<String> arr = common.getBandanaArray(this.question.getSpaceKey(), this.question.getIdPage()+"advqstanswers");
        if(arr.size() > 0) {
            String lastLine = arr.get(arr.size()-1);
            initFromBandanaLine(lastLine);
        }
    }

    /**
     * Appends without checking whether the id already exists, whereas save replaces a line with
     * the same id.
     */
    public void addNewAnswer() { 
        List<String> arr  = common.getBandanaArray(this.question.getSpaceKey(), this.question.getIdPage()+"advqstanswers");
            //save the answer line 
            String newline = generateStoreLine();
            arr.add(newline);
            // The whole list is written back under the space's Bandana context and the same key it
            // was read from.
            bandanaManager.setValue(new ConfluenceBandanaContext(this.question.getSpaceKey()), this.question.getIdPage()+"advqstanswers" , arr);
    }

    /**
     * Example: id 3, not accepted, 2 votes, creator u1, content "a scdzesymb b" and no voters
     * gives "#idanswer:3#accepted:false#votesnb:2#creator:u1#datecre:<date>#content:a scdzesymb
     * b#minusvot:&#plusvot:&#"; null fields are written as the text "null".
     */
    public String generateStoreLine() {
        String res = "#";
        res += "idanswer:" + this.idAnswer + "#";
        res += "accepted:" + this.isAnswerAccpeted + "#";
        res += "votesnb:" + this.votesNb + "#";
        res += "creator:" + this.creator + "#";
        res += "datecre:" + this.sdateCre + "#";
        res += "content:" + this.content + "#";
        res += "minusvot:" + this.minusVotants + "#";
        res += "plusvot:" + this.plusVotants + "#";
        return res;
    }

    /**
     * Voter lists hold user names each enclosed by '&', for example "&u1&u2&"; starting from "&"
     * lets a name be appended as name plus "&" and found as "&" plus name plus "&".
     */
    private String minusVotants = "&";
    private String plusVotants = "&";

    public String getMinusVotants() {
        return minusVotants;   
    }
    public String getPlusVotants() {
        return plusVotants;   
    }

    public void initFromBandanaLine(String line) {
        //initialize class from the answer line in the store data
        String[] values = line.split("#");
        for (String val : values) {
            if(val.startsWith("idanswer:")) {
                idAnswer = Integer.parseInt(val.replace("idanswer:", ""));
            }
            if(val.startsWith("accepted:")) {
                isAnswerAccpeted = Boolean.parseBoolean(val.replace("accepted:", ""));
            }
            if(val.startsWith("votesnb:")) {
                votesNb = Integer.parseInt(val.replace("votesnb:", ""));
            }
            if(val.startsWith("creator:")) {
                creator = val.replace("creator:", "");
            }
            if(val.startsWith("datecre:")) {
                sdateCre = val.replace("datecre:", "");
            }
            if(val.startsWith("content:")) {
                // replaceFirst strips only the leading label, so content that itself contains
                // "content:" keeps that text.
                content = val.replaceFirst("content:", "");
            }
            if(val.startsWith("minusvot:")) {
                minusVotants = val.replace("minusvot:", "");
            }
            if(val.startsWith("plusvot:")) {
                plusVotants = val.replace("plusvot:", "");
            }

        }
    }
    
    /**
     * Needs a logged-in user, because the name is read without a null check. Voting the same way
     * twice withdraws the vote, and voting the opposite way also cancels the earlier opposite
     * vote. Example: votesNb 1 with the user in plusVotants and operation "minus": the user is not
     * in minusVotants, so 1 becomes 0 and the name is added there; then the plus vote is found, 0
     * becomes -1, and the name is removed from plusVotants. Operations other than "minus" or
     * "plus" change nothing.
     */
    public int updateNbVotes(String operation) {
        
        ConfluenceUser connecteduser = AuthenticatedUserThreadLocal.get();
        String userStr = "&" + connecteduser.getName() + "&";
        if (operation.equals("minus")) {
            if (!minusVotants.contains(userStr)) {
                votesNb -= 1;
                minusVotants += connecteduser.getName() + "&";
            } else {
                //user already voted, so return back the vote
                votesNb += 1;
                // Replacing "&name&" with "&" keeps the neighbouring delimiters, so "&a&u&b&"
                // becomes "&a&b&".
                minusVotants = minusVotants.replace(userStr, "&");
            }
            //remove user from plus voted, taking that vote back
            if (plusVotants.contains(userStr)) votesNb -= 1;
            plusVotants = plusVotants.replace(userStr, "&");
        } 

        if (operation.equals("plus")) {
            if (!plusVotants.contains(userStr)) {
                votesNb += 1;
                plusVotants += connecteduser.getName() + "&";
            } else {
                //user already voted, so return back the vote
                votesNb -= 1;
                plusVotants = plusVotants.replace(userStr, "&");
            }
            //remove user from minus voted, taking that vote back
            if (minusVotants.contains(userStr)) votesNb += 1;
            minusVotants = minusVotants.replace(userStr, "&");
        }
        return votesNb;
    }

    /**
     * The status argument is the state the caller believes the answer is in, and the call flips
     * it: "unaccepted" sets it accepted and "accepted" clears it. Returns false when the stored
     * flag already differed from that status; any other string changes nothing and returns true.
     */
    public boolean acceptAnsw(String status) {
        boolean res = true;
         //accepted
         if (status.equals("unaccepted")) {
            if (isAnswerAccpeted) {
                res = false;
            }
            isAnswerAccpeted = true;
        } 

         if (status.equals("accepted")) {
            if (!isAnswerAccpeted) {
                res = false;
            }
            isAnswerAccpeted = false;
        }
        return res;

    }
    /**
     * A "color" type gives gray or green and a "status" type gives unaccepted or accepted,
     * depending on the flag; any other type gives an empty string.
     */
    public String answAccepted(String type) {
        String res = "";
        if (type.equals("color")) {
            res = "gray";
        }
        if (type.equals("status")) {
            res = "unaccepted";
        }

        if (isAnswerAccpeted) {
            if (type.equals("color")) {
                res = "green";
            }
            if (type.equals("status")) {
                res = "accepted";
            }
        }
        return res;
    }

     
    /**
     * Rereads the stored list, replaces the line carrying this id or appends one if none exists,
     * and writes the list back.
     */
    public void save() {
        
        List<String> arr = common.getBandanaArray(this.question.getSpaceKey(), this.question.getIdPage()+"advqstanswers");
        
        String searchw = "#idanswer:"+this.idAnswer+"#";
        String newline = generateStoreLine();

        arr = common.addOrUpdt(arr, searchw, newline);

            bandanaManager.setValue(new ConfluenceBandanaContext(this.question.getSpaceKey()), this.question.getIdPage()+"advqstanswers" , arr);
        
    }
    
    /**
     * Nothing is written when no line carries this id.
     */
    public void delete() {
        List<String> arr = common.getBandanaArray(this.question.getSpaceKey(), this.question.getIdPage()+"advqstanswers");
        String searchw = "#idanswer:"+this.idAnswer+"#";
        
        int isearch = common.searchInList(arr, searchw);
        if (isearch != -1) {
            arr.remove(isearch);
            bandanaManager.setValue(new ConfluenceBandanaContext(this.question.getSpaceKey()), this.question.getIdPage()+"advqstanswers" , arr);
        }
    }

    @Override
    public int compareTo(Answer o) {
      // Orders answers by vote count in ascending order, so sorting puts the lowest-voted answer
      // first.
      return getVotesNb().compareTo(o.getVotesNb());
   }

}
