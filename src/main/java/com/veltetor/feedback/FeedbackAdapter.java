/*
 * Binds a list of FeedbackItem records to list rows, each showing a time, a user label built from
 * the item's area, feedback text rendered from HTML, and an optional reply block. getView inflates
 * feedback_list_item only when no recycled row is passed in, caches its child views in a
 * ViewHolder stored as the row's tag, then fills them from the item at that position. The list is
 * held by reference and can be replaced through setItems.
 */
package com.veltetor.feedback;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

	private List<FeedbackItem> items;
	private Context context;
	/**
	 * Holds the holder of the row currently being bound; getView overwrites it on every call.
	 */
	private ViewHolder holder;
	
	
	public FeedbackAdapter(Context context,List<FeedbackItem> items){
		this.context=context;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items==null?0:items.size();
	}

	public FeedbackItem getItemAt(int index){
		return items.get(index);
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context,R.layout.feedback_list_item,null);
			holder.timeView=(TextView) convertView.findViewById(R.id.tv_user_feedback_time);
			holder.nameView=(TextView) convertView.findViewById(R.id.tv_user_name);
			holder.contentView=(TextView) convertView.findViewById(R.id.tv_user_feedback_content);
		
			holder.replyLayout=(RelativeLayout) convertView.findViewById(R.id.rl_reply);
			holder.replyTimeView=(TextView) convertView.findViewById(R.id.tv_reply_time);
			holder.replyContentView=(TextView) convertView.findViewById(R.id.tv_reply_content);
			
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		FeedbackItem item=items.get(position);
		holder.timeView.setText(item.getFeedback_time());
		holder.nameView.setText("2345"+item.getArea()+"用户");
		holder.contentView.setText(Html.fromHtml(item.getFeedback()));
		
		//处理回复内容
		if(item.getReply()==null||TextUtils.equals(item.getReply().trim(), "")){
			// A reply that is null or only whitespace hides the whole reply block.
			holder.replyLayout.setVisibility(View.GONE);
		}else{
			// Set explicitly because a recycled row may have been hidden by an earlier item
			// without a reply.
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.replyTimeView.setText(item.getReply_time());
			holder.replyContentView.setText(Html.fromHtml(item.getReply()));
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView timeView,nameView,contentView,replyTimeView,replyContentView;
		RelativeLayout replyLayout;
	}

	/**
	 * Only swaps the reference; callers need notifyDataSetChanged for the list to redraw.
	 */
	public void setItems(List<FeedbackItem> items){
		this.items=items;
	}
	
}
