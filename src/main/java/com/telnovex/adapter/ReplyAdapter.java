/*
 * Binds a list of replies to rows showing avatar, nickname, relative time and emoji-rendered text,
 * reusing inflated rows through a ViewHolder.
 */
package com.telnovex.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovex.R;
import com.telnovex.bean.reversion;
import com.telnovex.emoji.EmojiParser;
import com.telnovex.emoji.ParseEmojiMsgUtil;
import com.telnovex.utilt.Util;
import com.telnovex.view.RoundedCornerImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ReplyAdapter extends BaseAdapter {
	private Context context;
	private List<reversion> data;
	private FinalBitmap fb;

	public ReplyAdapter(Context context, List<reversion> data) {
		this.context = context;
		this.data = data;
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is passed in; otherwise its cached children
		// are reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_review, null);
			holder = new ViewHolder();
			holder.head = (RoundedCornerImageView) convertView.findViewById(R.id.re_head);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickname);
			holder.time = (TextView) convertView.findViewById(R.id.re_time);
			holder.content = (TextView) convertView.findViewById(R.id.re_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fb.display(holder.head, data.get(position).getHeadUrl());
		// An empty nickname shows the anonymous-user label. A null nickname fails the first test
		// and is passed to setText unchanged.
		if (data.get(position).getNickName() != null && data.get(position).getNickName().equals(""))
			holder.nickName.setText("匿名用户");
		else
			holder.nickName.setText(data.get(position).getNickName());
		holder.time.setText(Util.gettimebyString(data.get(position).getTime()));
		// Content is processed in two steps: EmojiParser rewrites the raw text into the string
		// named unicode, then ParseEmojiMsgUtil builds the SpannableString that the TextView
		// shows.
		String unicode = EmojiParser.getInstance(context).parseEmoji(data.get(position).getContent());
		SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, unicode);
		holder.content.setText(spannableString);
		return convertView;
	}

	class ViewHolder {
		public RoundedCornerImageView head;
		public TextView nickName;
		public TextView time;
		public TextView content;
	}

}
