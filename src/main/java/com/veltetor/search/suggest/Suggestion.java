/*
 * Accessors a suggestion entry exposes: title, description, type, URL, texts, keyword, tag and
 * label.
 */
package com.veltetor.search.suggest;

public interface Suggestion {

	String getTitle();
	
	String getDescription();
	
	int getType();
	
	String getUrl();
	
	String getText();
	
	String getKeyword();
	
	String getTag(); 

	String getSubtitle();

	String getSearchText();

	String getLabel();
}
