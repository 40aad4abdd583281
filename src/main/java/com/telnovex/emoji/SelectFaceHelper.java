/*
 * Builds the panel once, in the constructor: one image per face code, then a delete key, in rows
 * of seven equal-width cells. The panel is added to toolView, which must be a ViewGroup. A face
 * tap hands the listener a SpannableString of that face's code with its image span. The delete key
 * calls onFaceDeleted.
 */
package com.telnovex.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Puts a face panel (the faces and a delete key, seven a row) into the given container and reports the taps.
 */
public class SelectFaceHelper {
	public interface OnFaceOperateListener {
		void onFaceSelected(SpannableString spanEmojiStr);
		void onFaceDeleted();
	}

	/**
	 * Read at tap time, so it may be set after construction, but it must be set before the first
	 * tap.
	 */
	private OnFaceOperateListener listener;

	public SelectFaceHelper(final Context context, View toolView) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		// 8 dp converted to pixels for this screen's density.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		// <= runs one step past the last code to add the delete key. With 12 codes, i 0 to 11 are
		// faces and i 12 is delete, giving rows of 7 and 6.
		for (int i = 0; i <= EmojiParser.CODES.length; i++) {
			// A new row starts at i 0, 7, 14 and so on. Because i 0 starts one, row is never null
			// when a cell is added.
			if (i % 7 == 0) {
				row = new LinearLayout(context);
				// A weight sum of 7 with weight 1 per cell keeps cells the same width, even in the
				// shorter last row.
				row.setWeightSum(7);
				panel.addView(row);
			}
			// null only for the delete key; the click listener branches on it.
			final String code = i < EmojiParser.CODES.length ? EmojiParser.CODES[i] : null;
			ImageView face = new ImageView(context);
			face.setImageResource(code != null ? EmojiParser.FACES[i] : android.R.drawable.ic_input_delete);
			face.setContentDescription(code != null ? code : "删除");
			face.setPadding(pad, pad, pad, pad);
			face.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (code != null)
						listener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(context, code));
					else
						listener.onFaceDeleted();
				}
			});
			row.addView(face, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		((ViewGroup) toolView).addView(panel);
	}

	public void setFaceOperateListener(OnFaceOperateListener listener) {
		this.listener = listener;
	}
}
