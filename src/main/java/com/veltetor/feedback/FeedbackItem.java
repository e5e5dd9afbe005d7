/*
 * Holds one feedback entry and its reply as plain strings set through the setters; the accessor
 * names keep the underscores of the field names.
 */
package com.veltetor.feedback;

import com.veltetor.INoProGuard;

/**
 * One feedback entry and its reply, parsed from the feedback service's JSON.
 */
public class FeedbackItem implements INoProGuard {
	/**
	 * Times are kept as the text received, not parsed into dates.
	 */
	private String feedback_time;
	private String area;
	private String feedback;
	private String reply;
	private String reply_time;

	public String getFeedback_time() {
		return feedback_time;
	}

	public void setFeedback_time(String feedback_time) {
		this.feedback_time = feedback_time;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}
}
