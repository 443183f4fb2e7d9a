/*
 * Converts bracketed emoji codes such as "[微笑]" in text into inline 25dp image spans. Each code
 * array is read by index against a drawable array of the same length: emojiResIds/emojiCodes have
 * 17 entries, Set1 has 11, Set2 has 10, and Set3 and Set4 have 7 each. Callers pass one such pair
 * to createEmojiSpan or replaceEmojiSpans. emojiUrls has the same 11 entries as Set1.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.dallano.garmemex.R;

/**
 * 表情Helper
 *
 */
public class EmojiHelper {
	/**
	 * Position i here is the image for emojiCodes[i]. Both arrays must keep the same order and
	 * length, because lookups go by index only.
	 */
	public static int[] emojiResIds = new int[] { R.drawable.emo01, R.drawable.emo02, R.drawable.emo03, R.drawable.emo04, R.drawable.emo05,
			R.drawable.emo06, R.drawable.emo07, R.drawable.emo08, R.drawable.emo09, R.drawable.emo10, R.drawable.emo11, R.drawable.emo12,
			R.drawable.emo13, R.drawable.emo14, R.drawable.emo01, R.drawable.emo17, R.drawable.emo18 };
	public static String[] emojiCodes = new String[] { "[微笑]", "[握手]", "[鲜花]", "[再见]", "[亲亲]", "[示爱]", "[害羞]", "[飞吻]",
			"[赞]", "[鄙视]", "[色]", "[偷笑]", "[擦汗]", "[鼓掌]", "[微笑]", "[敲打]", "[好的]" };
	
	public static String[] flowerCodes = new String[] { "[鲜花]" };

	public static int[] singleEmojiRes = new int[] { R.drawable.emo03 };

	public static final int[] emojiResSet1 = new int[]{R.drawable.emo01, R.drawable.emo02, R.drawable.emo10, R.drawable.emo06, R.drawable.emo07,
		R.drawable.emo12, R.drawable.emo17, R.drawable.emo18, R.drawable.emo03, R.drawable.emo09, R.drawable.emo11};
	public static String[] emojiCodesSet1 = new String[] { "[微笑]", "[握手]", "[鄙视]", "[示爱]", "[害羞]", "[偷笑]", "[敲打]", "[好的]", "[鲜花]",
		"[赞]", "[色]" };
	public static final String[] emojiUrls = new String[]{
		"http://res.example/image/smile/01.gif",
		"http://res.example/image/smile/02.gif",
		"http://res.example/image/smile/10.gif",
		"http://res.example/image/smile/06.gif",
		"http://res.example/image/smile/07.gif",
		"http://res.example/image/smile/12.gif",
		"http://res.example/image/smile/qd.gif",
		"http://static.example/image/smile/ok.gif",
		"http://static.example/image/smile/03.gif",
		"http://static.example/image/smile/09.gif",
		"http://static.example/image/smile/11.gif",
	};

	public static final int[] emojiResSet2 = new int[]{R.drawable.emo11, R.drawable.emo10, R.drawable.emo07, R.drawable.emo02, R.drawable.emo12,
		R.drawable.emo14, R.drawable.emo09, R.drawable.emo18, R.drawable.emo17, R.drawable.emo01};
	public static final String[] emojiCodesSet2 = new String[] { "[色]", "[鄙视]", "[害羞]", "[握手]", "[偷笑]", "[鼓掌]", "[赞]", "[好的]", "[敲打]",
		"[微笑]" };
	
	public static final int[] emojiResSet3 = new int[]{R.drawable.emo18, R.drawable.emo10, R.drawable.emo07, R.drawable.emo02, R.drawable.emo12,
		R.drawable.emo17, R.drawable.emo01};
	public static final String[] emojiCodesSet3 = new String[] { "[好的]", "[鄙视]", "[害羞]", "[握手]", "[偷笑]", "[敲打]",
		"[微笑]" };
	
	public static final int[] emojiResSet4 = new int[]{R.drawable.emo11, R.drawable.emo10, R.drawable.emo07, R.drawable.emo02, R.drawable.emo12,
		R.drawable.emo14, R.drawable.emo09};
	public static final String[] emojiCodesSet4 = new String[] { "[色]", "[鄙视]", "[害羞]", "[握手]", "[偷笑]", "[鼓掌]",
		"[赞]" };
	/**
	 * 创建表情SpannableString
	 */
	public static SpannableString createEmojiSpan(Context context, int index,int[] emojiResSet,String[] emojiCodesSet) {
		// index must be valid in both arrays. The span covers the whole code string, so the result
		// renders as one image while its underlying text stays the code.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), emojiResSet[index]);
		BitmapDrawable bd = new BitmapDrawable(bmp);
		// The bounds are fixed at a 25dp square whatever the drawable's own size, converted to
		// pixels for this device's density.
		int dp25 = DensityUtil.dpToPx(context, 25.0F);
		bd.setBounds(0, 0, dp25, dp25);
		ImageSpan imageSpan = new ImageSpan(bd, ImageSpan.ALIGN_BOTTOM);
		SpannableString spannableString = new SpannableString(emojiCodesSet[index]);
		spannableString.setSpan(imageSpan, 0, emojiCodesSet[index].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 查找emoji并转换为SpannableString
	 */
	public static SpannableString replaceEmojiSpans(Context context, String orginText,int[] emojiResSet,String[] emojiCodesSet) {
		// Spans are set on a copy of the text while searches run on orginText, so match positions
		// stay valid as spans are added.
		SpannableString spannableString = new SpannableString(orginText);
		for (int i = 0; i < emojiCodesSet.length; i++) {
			String codeStr = emojiCodesSet[i];
			int lastIndex = 0;
			while (true) {
				// Searching again from just past each match finds every non-overlapping
				// occurrence, e.g. "[赞]ok[赞]" gets spans at 0-3 and 5-8.
				int index = orginText.indexOf(codeStr, lastIndex);
				if (index == -1) {
					break;
				}

				lastIndex = index + codeStr.length();
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), emojiResSet[i]);
				BitmapDrawable bd = new BitmapDrawable(bmp);
				int dp25 = DensityUtil.dpToPx(context, 25.0F);
				bd.setBounds(0, 0, dp25, dp25);
				ImageSpan imageSpan = new ImageSpan(bd, ImageSpan.ALIGN_BOTTOM);
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the image
				// span.
				spannableString.setSpan(imageSpan, index, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

}
