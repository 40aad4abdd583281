package com.telnovex.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Face codes in text to images, and input text to the message sent.
 */
public class ParseEmojiMsgUtil {
	/**
	 * This matches any lowercase word in brackets. A match not in CODES, such as [abc], stays
	 * plain text because indexOf gives -1.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[a-z]+\\]");

	public static SpannableString getExpressionString(Context context, String text) {
		SpannableString s = new SpannableString(text);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			int i = Arrays.asList(EmojiParser.CODES).indexOf(m.group());
			if (i >= 0)
				s.setSpan(new ImageSpan(context, EmojiParser.FACES[i]), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/** The text with its faces as codes (the picked faces already are, their images only cover them). */
	public static String convertToMsg(CharSequence text, Context context) {
		// toString drops the spans and keeps the codes under them. Typed emoji characters are then
		// turned into codes.
		return EmojiParser.getInstance(context).parseEmoji(text.toString());
	}
}
