/*
 * Serves many question-and-answer operations for a space through one Webwork action, chosen by the
 * "action" request parameter. execute stores the base URL and spaceKey and builds a ScCommonUser.
 * It then runs every if-block whose name equals action. Each block loads Question, Answer or
 * ScUser objects through the Bandana manager, changes content or counters, or fills result fields
 * (listAnswers, arrQuestions, arrScUser, votesNb, totalQuestions). Finally it returns the action
 * name itself, so each operation renders its own result view. The view-side helpers delegate to
 * ScCommonUser, Dates and the i18n resolver, and the ScCommonUser ones need execute to have run
 * first.
 */
package com.obnerel.advancedquestions.plugins.actions;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.user.UserManager;
import com.opensymphony.webwork.ServletActionContext;
import com.obnerel.advancedquestions.plugins.classes.Answer;
import com.obnerel.advancedquestions.plugins.classes.Dates;
import com.obnerel.advancedquestions.plugins.classes.Question;
import com.obnerel.advancedquestions.plugins.classes.ScCommonUser;
import com.obnerel.advancedquestions.plugins.classes.ScUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Scanned
public class Qstsacts extends ConfluenceActionSupport {

    public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
    /**
     * The vote count returned by updateNbVotes. It is reset to 0 in that branch, so it stays 0
     * when no answer exists at the given id.
     */
    private int  votesNb;
    
    /**
     * Holds the size of arrQuestions after the getquestions or adminquestionssearch branch runs.
     */
    private int totalQuestions;
    private boolean answerModify;
    private String answerContent;
    /**
     * The raw answer index string from the request, echoed back to the view after anssave or
     * ansdel.
     */
    private String answerindx;
    /**
     * Created anew on every execute call from the base URL and the user services. The profile and
     * name helpers below rely on it.
     */
    private ScCommonUser scCommonUser;
    private Question question;
    private Dates odates;
    /**
     * Built only by sortAnswers, with accepted answers first. It stays null until addanswer or
     * listanswers has run.
     */
    private List <Answer> listAnswers;
    
	private UserAccessor userAccessor;
    private BandanaManager bandanaManager;
    private PageManager pageManager;
    private SpaceManager spaceManager;
    private LabelManager labelManager;
	private PluginLicenseManager pluginLicenseManager;
	private FormatSettingsManager formatSettingsManager;
	private LocaleManager localeManager;	
    private  SettingsManager settingsManager; 
    private XhtmlContent xhtmlUtils;
    private UserManager userManager;
    private PermissionManager permissionManager;
    private String action;
    private String contextPath;
    private String baseUrl;
    private String spaceKey;
    private String pageid;
    private I18nResolver i18nResolver;
   
    private String macroid;
    
  
    private String macroPrefix;
    private List<Question> arrQuestions;
    private List<ScUser> arrScUser;
    
    public String getAnswerContent(){ return answerContent; }
    public String getAnswerindx(){ return answerindx;}
    public boolean isAnswerModify(){ return answerModify; }
    public int getTotalQuestions() { return totalQuestions; }
    public int getVotesNb(){ return votesNb; }
    public List <Answer> getListAnswers() { return listAnswers; }
    public String getPageid(){ return  pageid; }
    public String getMacroid(){ return  macroid; }
       public List<ScUser> getArrScUser (){
        return arrScUser;
    } 
    public List<Question> getArrQuestions(){
        return arrQuestions;
    } 
    
    public String getSpace_key(){ return  spaceKey; }

    
    
	/**
	 * Package-private constructor taking the injected services. The Dates helper is built once
	 * here from the user accessor, the format settings and the locale manager.
	 */
	Qstsacts(PluginLicenseManager pluginLicenseManager, UserAccessor userAccessor,
             BandanaManager bandanaManager,
            SpaceManager spaceManager, 
            PageManager pageManager, 
            LabelManager labelManager,                
            FormatSettingsManager formatSettingsManager,	
            LocaleManager localeManager, 
            SettingsManager settingsManager, 
            XhtmlContent xhtmlUtils,
            UserManager userManager,
            I18nResolver i18nResolver,
            PermissionManager permissionManager){
		 this.userAccessor = userAccessor;
                 this.bandanaManager = bandanaManager;
  		this.spaceManager=spaceManager;
  		this.pageManager=pageManager;
                this.labelManager=labelManager;
  		this.pluginLicenseManager= pluginLicenseManager;
		this.formatSettingsManager = formatSettingsManager;       
		this.localeManager = localeManager;
		this.settingsManager = settingsManager;
		this.xhtmlUtils = xhtmlUtils;
		this.userManager = userManager;
		this.i18nResolver = i18nResolver;
		this.permissionManager = permissionManager;

		 
		this.odates = new Dates(userAccessor, formatSettingsManager, localeManager);
		 
   
	}
	/**
	 * These delegate to the ScCommonUser built in execute, so they are meant for the view rendered
	 * after execute.
	 */
	public String getProfilePic(String usrName) {return this.scCommonUser.getProfilePic(usrName);}
    public String getUserProfileUrl(String usrName) {  return this.scCommonUser.getUserProfileUrl(usrName);  }
    public String getUserCompleteName(String usrName){return this.scCommonUser.getUserCompleteName(usrName); }    
    public String getDateFormatted(String sdate) {  return this.odates.getDateFormatted(sdate); }   
    public String getTrText(String s) {  return i18nResolver.getText(s);  }     
    public String getContextPath(){ return contextPath; }	
    public String getBaseUrl() {  return baseUrl;  }	
    /**
     * Logs at warn level with a fixed prefix so that entries from this action can be told apart.
     */
    private void addlog(String msg) { log.warn("QuestionsActions:"+msg);	}
	/**
	 * Returns true only when the license manager reports a defined license and that license is
	 * valid. An absent or invalid license gives false.
	 */
	private boolean islicenceOK() {
    
		boolean licencedPlgn = false;
		if (pluginLicenseManager.getLicense().isDefined()) {
			final PluginLicense license = pluginLicenseManager.getLicense().get();
			if (license.isValid()) 	licencedPlgn = true;
		}
		return licencedPlgn;
		
	}  
    
    
    /**
     * Sorts the given list in place in reverse natural order of Answer, then rebuilds listAnswers
     * in two passes: accepted answers first, then the rest, each group keeping the sorted order.
     * Example: sorted [A accepted, B, C accepted] becomes [A, C, B]. The caller's list is
     * reordered as a side effect.
     */
    public void sortAnswers (List <Answer> listAnswers1 ){     
             Collections.sort(listAnswers1, Collections.reverseOrder());             
             listAnswers=new ArrayList<Answer>();			                                      
             
            for (Answer vanswer: listAnswers1)  if (vanswer.isAnswerAccpeted()) listAnswers.add(vanswer);             
            for (Answer vanswer: listAnswers1)  if (!vanswer.isAnswerAccpeted()) listAnswers.add(vanswer);             
            
          
 }    
    /**
     * True when listAnswers has at least one entry. It requires that sortAnswers has already set
     * listAnswers.
     */
    public boolean haveAnswers(){
        boolean res = false;
        
        if (listAnswers.size()>0) res=true;
        
        return res;
        
    }
    
    
    
	@Override
    public String execute() throws Exception {
        
    	HttpServletRequest request = ServletActionContext.getRequest();
    	// The base URL must be known before ScCommonUser is built on the next lines, because that
    	// object gets it in its constructor.
    	this.baseUrl=settingsManager.getGlobalSettings().getBaseUrl();
    	
        this.action =request.getParameter("action");
    	this.spaceKey =request.getParameter("spaceKey");
        this.macroPrefix="";
    	this.scCommonUser = new ScCommonUser(this.baseUrl, this.userManager, this.userAccessor);
    	
        // The branches are separate if statements, not else-if. Since the names differ, at most
        // one runs per request. A missing action parameter leaves action null, and this equals
        // call then throws.
        if (action.equals("anssave")) {                
               ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();               
                this.pageid= request.getParameter("pageid");
                long idpage=Long.parseLong(pageid);
                this.answerindx= request.getParameter("answerindx");	              
	             int idAnswer=Integer.parseInt(answerindx);
	            this.answerContent= request.getParameter("content");	                
	            Question question=new Question(idpage,spaceKey,bandanaManager,pageManager);
				
	            Answer answer=new Answer(idAnswer,question,bandanaManager);
	             
	             // A null content is taken to mean no stored answer exists at that index. The edit
	             // is saved only when the current user's name exactly matches the answer's
	             // creator.
	             if (answer.getContent()!=null)  if (currentUser.getName().contentEquals(answer.getCreator())) {
	                 answer.setContent(answerContent);                                                                   
	               	 answer.save();
	                
	            }
                   
        
        }     
           
        // Deletes an answer owned by the current user, then lowers the question's answer count and
        // that user's answers-made count.
        if (action.equals("ansdel")) {                
               ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();               
                this.pageid= request.getParameter("pageid");
                long idpage=Long.parseLong(pageid);
                this.answerindx= request.getParameter("answerindx");	              
	             int idAnswer=Integer.parseInt(answerindx);
	            
	            Question question=new Question(idpage,spaceKey,bandanaManager,pageManager);
				
	            Answer answer=new Answer(idAnswer,question,bandanaManager);
	             
	             if (answer.getContent()!=null)  if (currentUser.getName().contentEquals(answer.getCreator())) {                                                 
                                                 answer.delete();
                                                 
                                              int nb=question.getAnswersNb();
                                              // Each counter is lowered only while above zero, so
                                              // it cannot go negative. Example: answer count 1
                                              // becomes 0 and is saved; a count of 0 is left alone
                                              // and not saved.
                                              if (nb>0) {
                                                  nb--;
                                                  question.setAnswersNb(nb);
                                                  question.save();
                                              }
                                              // The counter belongs to the current user, who the
                                              // check above proved is the deleted answer's
                                              // creator.
                                              ScUser usr=new ScUser(bandanaManager, this.spaceKey,currentUser.getName());
                                              int nbAnswersMade=usr.getNbAnswersMade();
                                              if (nbAnswersMade>0){
                                                nbAnswersMade--;
                                                usr.setNbAnswersMade(nbAnswersMade);
                                                usr.save();
                                                }
	                
	            }
                   
        
        } 
              // Sets the page body to a copy in which every scadv-update-question-desc macro has
              // its "question" parameter replaced by the posted content. This is done only when
              // the user holds EDIT permission on the page.
              if (action.equals("updatequestiondesc")) { 
                   this.pageid=request.getParameter("pageid");
                  final String content=request.getParameter("content");
                  long idpage=Long.parseLong(pageid);
                  final Page page=	pageManager.getPage(idpage);
                  // The conversion context built from the page is what updateMacroDefinitions
                  // needs to parse the storage-format body.
                  ConversionContext con = new DefaultConversionContext(page.toPageContext());
                  if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, page))
                  page.setBodyAsString(xhtmlUtils.updateMacroDefinitions(page.getBodyAsString(), con, new MacroDefinitionUpdater() {
                      public MacroDefinition update(MacroDefinition macroDefinition) {
                          String macroName = macroDefinition.getName();
                          // Macros with any other name pass through unchanged.
                          if (macroName.equals("scadv-update-question-desc")) {
                              
                              macroDefinition.setTypedParameter("question", content);
                              
                          }//if macroName
                          return macroDefinition;
                      }
                  }));//updateMacroDefinitions                   
        }
      
        
        if (action.equals("getquestions")) { 
                // A Question with id 0 serves only as an accessor for listing every question in
                // the space.
                Question question=new Question(0,spaceKey,bandanaManager,pageManager);
                arrQuestions =question.getQuestions(spaceKey,this.baseUrl);
                this.totalQuestions=arrQuestions.size();  
        } 
        if (action.equals("adminquestionssearch")) { 
            String dt1=request.getParameter("dt1");
            String dt2=request.getParameter("dt2");
            String snbanswers1=request.getParameter("nbanswers1");
            String snbanswers2=request.getParameter("nbanswers2");
            // A blank bound defaults to 0 or 100000, so leaving a field empty means no limit in
            // practice. Example: both blank gives 0..100000. A missing parameter makes trim throw,
            // and a non-numeric value makes parseInt throw NumberFormatException.
            if (snbanswers1.trim().equals("")) snbanswers1="0";
            if (snbanswers2.trim().equals("")) snbanswers2="100000";
            int nbanswers1=Integer.parseInt(snbanswers1);
            int nbanswers2=Integer.parseInt(snbanswers2);
            
            // The accepted filter is passed through raw to searchQuestions.
            String accepted=request.getParameter("accepted");
                 
                Question question=new Question(0,spaceKey,bandanaManager,pageManager);
                 
                arrQuestions =question.searchQuestions(spaceKey,dt1,dt2,nbanswers1,nbanswers2,accepted);
                this.totalQuestions=arrQuestions.size();  
        } 
        
        if (action.equals("adminuserssearch")) { 
            String snbanswers1=request.getParameter("nbanswers1");
            String snbanswers2=request.getParameter("nbanswers2");
            if (snbanswers1.trim().equals("")) snbanswers1="0";
            if (snbanswers2.trim().equals("")) snbanswers2="100000";
            int nbanswers1=Integer.parseInt(snbanswers1);
            int nbanswers2=Integer.parseInt(snbanswers2);
                 ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();    
                 // The ScUser is built for the current user only so that listUsers can be called.
                 // Its range parameters are the same ones the question search uses.
                 ScUser usr=new ScUser(bandanaManager, this.spaceKey,currentUser.getName());
                 arrScUser=usr.listUsers(spaceKey, nbanswers1,nbanswers2);             
                 
                 
                 
                 
        } 
        
         
        
        // Creates a question record for the page, stamped with the current time in ISO form and
        // the user's name, with both trailing numeric arguments set to 0.
        if (action.equals("addqst")) {
            this.pageid=request.getParameter("pageid");
            long idpage=Long.parseLong(pageid);
            Date now = new Date();
            String sdateCre=Dates.getDateFormattedIso(now);
            ConfluenceUser user = AuthenticatedUserThreadLocal.get();            
            question=new Question(bandanaManager, pageManager, spaceKey, sdateCre, idpage, 
                    user.getName(), 0, 0);
                
            // The follow-up steps run only when addQuestionFirstTime returns true. They increase
            // the asker's questions-asked count and, when both pages exist, move the question page
            // under the space page titled "Advanced Questions For Confluence".
            if (question.addQuestionFirstTime()) {
                ScUser usr=new ScUser(bandanaManager, this.spaceKey,user.getName());
                usr.incrementNbQuestionsAsked(1);
                usr.save();
                Page pageParent=pageManager.getPage(spaceKey, "Advanced Questions For Confluence");
                Page pageChild=pageManager.getPage(idpage);
                if (pageParent!=null && pageChild!=null) pageManager.movePageAsChild(pageChild, pageParent);
                
            }
        }
        


         // Adds an answer, updates the counters, and returns the re-sorted answer list for the
         // view.
         if (action.equals("addanswer")) {
         	
                this.pageid=request.getParameter("pageid");
	             long idpage=Long.parseLong(pageid);
	             String content=request.getParameter("content");
                     addlog(content);
                                         
	             Question question=new Question(idpage,spaceKey,bandanaManager,pageManager);
	             
	             Date now = new Date();
	             String sdateCre=Dates.getDateFormattedIso(now);
	             ConfluenceUser creator = AuthenticatedUserThreadLocal.get(); 
                     // The new id is one more than the last stored answer's id. Example: last id 4
                     // gives the new answer id 5.
                     Answer lastAnswer=new Answer(question,bandanaManager);
	             lastAnswer.getLastAnswer();
	 			 Answer answer=new Answer(question,lastAnswer.getIdAnswer()+1,
	 					 sdateCre,creator.getName(),0,false,
	 					 content,bandanaManager);
	 			 answer.addNewAnswer();                                                                    
                                            // The question's answer count and the author's
                                            // answers-made count each go up by one and are saved.
                                            int nb=question.getAnswersNb();
                                            ++nb;
                                            question.setAnswersNb(nb);
                                            question.save();
                                            ScUser usr=new ScUser(bandanaManager, this.spaceKey,creator.getName());
                                            usr.setNbAnswersMade(usr.getNbAnswersMade()+1);
                                            usr.save();
	 			 // The answers are read after the new one has been added, then ordered into
	 			 // listAnswers by sortAnswers.
	 			 List <Answer> listAnswers1= answer.getAnswers();
	 			 this.sortAnswers(listAnswers1);	                 
        }
        
      // Toggles acceptance of an answer. This happens only when the answer exists, the current
      // user created the question, and acceptAnsw(status) returns true.
      if (action.equals("acceptansw")) {
         	
            this.pageid=request.getParameter("pageid");
            long idpage=Long.parseLong(pageid);
            
            String sidAnswer=request.getParameter("idAnswer");
            int idAnswer=Integer.parseInt(sidAnswer);
            String status=request.getParameter("status");
            Question question=new Question(idpage,spaceKey,bandanaManager,pageManager);
            
            
            Answer answer=new Answer(idAnswer,question,bandanaManager);
            if (answer.getContent()!=null) if (answer.isCurrentQuestionCreator()) if (answer.acceptAnsw(status)){
                                    answer.save();
                                    // The answer and the question are both updated with the same
                                    // status and saved, so their acceptance state moves together.
                                    question.acceptAnsw(status);
                                    question.save();
                                    //update the answer author's accepted count
                                    ScUser usr=new ScUser(bandanaManager, this.spaceKey,answer.getCreator());
                                    // The author's accepted count goes up by one when the answer
                                    // is now accepted. Otherwise it goes down by one, but only
                                    // when it is at least 1. Example: 2 becomes 1; 0 stays 0.
                                    if (answer.isAnswerAccpeted()) usr.setNbAnswersAccepted(usr.getNbAnswersAccepted() +1);
                                    else if (usr.getNbAnswersAccepted()>=1)usr.setNbAnswersAccepted(usr.getNbAnswersAccepted() -1);
                                    usr.save();
            }
      }    
       
      if (action.equals("updatenbvotes")) {
        	
   		this.pageid=request.getParameter("pageid");
   		long idpage=Long.parseLong(pageid);
   		
   		String sidAnswer=request.getParameter("idAnswer");
   		int idAnswer=Integer.parseInt(sidAnswer);
   		String operation=request.getParameter("operation");
   		
   		Question question=new Question(idpage,spaceKey,bandanaManager,pageManager);
   	 	
   		
   		// The answer's vote count changes by the posted operation and is saved only when an answer
   		// exists at that id.
   		Answer answer=new Answer(idAnswer,question,bandanaManager);
   		this.votesNb=0;
   	   
   	   if (answer.getContent()!=null)
   	   { 
   		
            this.votesNb=answer.updateNbVotes(operation);
            answer.save();
   		
   		
   	   }
      }      
              
    // Loads every answer of the page's question and orders it into listAnswers, accepted answers
    // first.
    if (action.equals("listanswers")) {
        	
        this.pageid=request.getParameter("pageid");
        long idpage=Long.parseLong(pageid);
        
   		Question question=new Question(idpage,spaceKey,bandanaManager,pageManager);
                
                 Answer answer=new Answer(question,bandanaManager);
             
   		List <Answer> listAnswers1= answer.getAnswers();
   		this.sortAnswers(listAnswers1);
    		
    }    
       if (action.equals("listusers")) {        	
          // Lists the space's users with the lower bound set to 1 and the upper bound to 100000,
          // passed as the same range arguments the user search uses.
          ScUser usr=new ScUser(bandanaManager, this.spaceKey);
          arrScUser=usr.listUsers(spaceKey,1,100000);             
                 
 		}
   	// The operation name doubles as the Webwork result name, so each branch maps to a result of
   	// the same name.
   	return action;
     } //execute
   
}
