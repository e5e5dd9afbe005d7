/*
 * One suggestion row: either a title and subtitle pair with a numeric type, or a type 7 row
 * wrapping an AssociationItem whose fields most getters return instead.
 */
package com.veltetor.search.suggest;

import android.text.Html;
import android.text.TextUtils;

public class SuggestionItem extends TextSuggestion {
	
	
	public AssociationItem item;
	
	public SuggestionItem(String title, String url, int type)
	{
		this.title = title;
		this.subtitle = url;
		this.type = type;
	}
	
	public SuggestionItem(String title, String url, int type, String keyword)
	{
		this.title = title;
		this.subtitle = url;
		this.type = type;
		this.label = keyword;
	}
	
	/**
	 * Type 7 getters all read item, so they require it to be non-null; title and subtitle stay
	 * unset.
	 */
	public SuggestionItem(AssociationItem item)
	{
		this.item = item;
		this.type = 7;
	}

	@Override
	public String getText(){
		if (type == 7) {
			return item.title;
		}
		if (title != null) {
			// Html.fromHtml strips markup, so a title "<b>news</b>" gives "news".
			return Html.fromHtml(title).toString();
		}

		return null;
	}
	
	@Override
	public String getUrl() {
		if (type == 7) {
			return item.url;
		}
		String text = getText();
		// Prefers the subtitle. With no subtitle, a type 4 word item returns its plain text as the
		// URL.
		if (!TextUtils.isEmpty(subtitle)) {
			text = subtitle;
		}
		return text;
	}
	
	@Override
	public String getTitle(){
		if (type == 7) {
			return item.title;
		}
		return super.getTitle();
	}
	
	@Override
	public int getType(){
		return super.getType();
	}
	
	@Override
	public String getDescription(){
		if (type == 7) {
			return item.contentOne;
		}
		return super.getDescription();
	}
	
	@Override
	public String getTag(){
		if (type == 7) {
			return item.tag;
		}
		return super.getTag();
	}
	
	public String getContentTwo(){
		if (type == 7) {
			return item.contentTwo;
		}
		return null;
	}
	
	public String getConfirmButton(){
		if (type == 7) {
			return item.confirmButton;
		}
		return null;
	}
	
	public String getConfirmUrl() {
		if (type == 7) {
			return item.confirmUrl;
		}
		return null;
	}
}
