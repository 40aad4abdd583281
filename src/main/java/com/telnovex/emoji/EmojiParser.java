package com.telnovex.emoji;

import android.content.Context;

import com.telnovex.R;

/**
 * The faces: their codes in message text, their images, and the emoji characters written as them.
 */
public class EmojiParser {
	/**
	 * CODES, FACES and EMOJI are matched by index, so all three need the same length and order,
	 * twelve each.
	 */
	static final String[] CODES = { "[smile]", "[laugh]", "[cry]", "[angry]", "[shy]", "[surprise]",
			"[cool]", "[sleep]", "[love]", "[kiss]", "[good]", "[bye]" };
	static final int[] FACES = { R.drawable.face_1, R.drawable.face_2, R.drawable.face_3, R.drawable.face_4,
			R.drawable.face_5, R.drawable.face_6, R.drawable.face_7, R.drawable.face_8, R.drawable.face_9,
			R.drawable.face_10, R.drawable.face_11, R.drawable.face_12 };
	private static final String[] EMOJI = { "😊", "😄", "😢", "😠", "😳", "😲", "😎", "😴", "😍", "😘", "👍", "👋" };
	private static final EmojiParser INSTANCE = new EmojiParser();

	public static EmojiParser getInstance(Context context) {
		return INSTANCE;
	}

	/** Writes the emoji characters of the faces as face codes. */
	public String parseEmoji(String text) {
		// Each character is replaced everywhere; for example, "Hi 😊" becomes "Hi [smile]". text
		// must not be null.
		for (int i = 0; i < CODES.length; i++)
			text = text.replace(EMOJI[i], CODES[i]);
		return text;
	}
}
