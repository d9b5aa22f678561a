/*
 * Wraps Bandana reads for a space and searches lists of stored text lines. getBandanaArray and
 * getBandanaValue fall back to an empty list or an empty string when nothing is stored. addOrUpdt
 * uses searchInList to replace the first matching line or to append a new one.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.ArrayList;
import java.util.List;

public class Common {
    private BandanaManager bandanaManager;

    public Common(BandanaManager bandanaManager){
        this.bandanaManager = bandanaManager;
    }

    @SuppressWarnings("unchecked")
    public List<String> getBandanaArray(String spaceKey, String key) { 
        List<String> arrRes = new  ArrayList<String>();
        // getting value
        Object oVal = bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), key);
        if (oVal != null) {
            // The cast is unchecked, so the stored value is assumed to be a list of strings.
            arrRes =  (List<String>) oVal;
        }
        return arrRes;
    }

    public String getBandanaValue(String spaceKey, String key) { 
        String res = "";
        Object oVal = bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), key);
        if (oVal != null) {
            res =  (String) oVal;
        }
        return res;
    }

    /**
     * Returns the index of the first line that contains searchw as a substring, or -1 when none
     * does or the list is empty.
     */
    public int searchInList(List<String> arr, String searchw) {
        int res = -1;
        String line = "";
        boolean bcontinue = true;
        for(int i = 0; i< arr.size() && bcontinue; i++) {
            line = arr.get(i);
            if (line.contains(searchw)) {
                res = i;
                bcontinue = false;
            }
        }
        return res;
    }

    public List<String> addOrUpdt(List<String> arr, String searchw, String newline) {
        //search if line already exist
        int isearch = searchInList(arr, searchw);
        
        if (isearch == -1) {
            //no line with searchw, so add it 
            arr.add(newline);    
        } else {
            // Only the first match is replaced, and the list passed in is the one returned.
            arr.set(isearch, newline);
        }
        return arr;
    }
}
