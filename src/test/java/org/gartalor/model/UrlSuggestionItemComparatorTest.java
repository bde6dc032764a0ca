/*
 * A unit test that the URL suggestion comparator sorts by descending score: scores 0.5, 2 and 1
 * come out as "b", "c", "a".
 */
package org.gartalor.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.gartalor.model.items.UrlSuggestionItem;
import org.junit.Test;

public class UrlSuggestionItemComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void sortsHighestScoreFirst() {
        List<UrlSuggestionItem> items = new ArrayList<>(Arrays.asList(
                new UrlSuggestionItem("a", 0.5f), new UrlSuggestionItem("b", 2f), new UrlSuggestionItem("c", 1f)));
        items.sort(new UrlSuggestionItemComparator());
        assertEquals("b", items.get(0).url);
        assertEquals("c", items.get(1).url);
        assertEquals("a", items.get(2).url);
    }
}
