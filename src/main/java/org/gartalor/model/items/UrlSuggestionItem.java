package org.gartalor.model.items;

/**
 * A URL offered as a suggestion, with the score that UrlSuggestionItemComparator sorts by.
 */
public class UrlSuggestionItem {

	public final String url;
	public final float score;

	public UrlSuggestionItem(String url, float score) {
		this.url = url;
		this.score = score;
	}

	public float getScore() {
		return score;
	}
}
