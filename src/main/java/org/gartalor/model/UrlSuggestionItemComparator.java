/*
 * Orders suggestion items by descending score, so higher-scored suggestions sort first.
 */
package org.gartalor.model;

import java.util.Comparator;

import org.gartalor.model.items.UrlSuggestionItem;

public class UrlSuggestionItemComparator implements Comparator {
    
	@Override
	public int compare(Object o1, Object o2){
		
        // Each argument is cast to UrlSuggestionItem before its score is read. Comparing s2 to s1
        // reverses the order, so scores 0.9 and 0.2 sort as 0.9, then 0.2.
        Float s1 = new Float(((UrlSuggestionItem)o1).getScore());
        Float s2 = new Float(((UrlSuggestionItem)o2).getScore());
        
        // resultas se separam por score...
        return s2.compareTo(s1);
    }
}
