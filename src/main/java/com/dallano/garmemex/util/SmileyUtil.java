/*
 * Turns bracketed smiley codes such as [微笑] into 25dp image spans. Icons sit in paired tables:
 * each int array of drawable ids matches by index a string array of codes. Callers pass one pair
 * either to createSmileySpan, which wraps a single code, or to replaceSmileys, which covers every
 * occurrence of every code in a text.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.garmemex.R;

public class SmileyUtil {
	/**
	 * Paired with smileyTextsA by index, both 17 long; entry 14 reuses emo01, just as its text
	 * repeats [微笑] from index 0.
	 */
	public static int[] smileyResIdsA = { R.drawable.emo01, R.drawable.emo02,
			R.drawable.emo03, R.drawable.emo04, R.drawable.emo05,
			R.drawable.emo06, R.drawable.emo07, R.drawable.emo08,
			R.drawable.emo09, R.drawable.emo10, R.drawable.emo11,
			R.drawable.emo12, R.drawable.emo13, R.drawable.emo14,
			R.drawable.emo01, R.drawable.emo17, R.drawable.emo18 };
	public static String[] smileyTextsA = { "[微笑]", "[握手]", "[鲜花]", "[再见]",
			"[亲亲]", "[示爱]", "[害羞]", "[飞吻]", "[赞]", "[鄙视]", "[色]", "[偷笑]",
			"[擦汗]", "[鼓掌]", "[微笑]", "[敲打]", "[好的]" };
	
	/**
	 * A one-entry pair with smileyResIdSingle: the code [鲜花] drawn as emo03, used with position 0.
	 */
	public static String[] flowerTexts = {"[鲜花]"};
	public static int[] smileyResIdSingle = { R.drawable.emo03 };
	/**
	 * smileyResIdsB[i] draws the code smileyTextsB[i], so both arrays must change together; each
	 * holds 11 entries.
	 */
	public static final int[] smileyResIdsB = { R.drawable.emo01,
			R.drawable.emo02, R.drawable.emo10, R.drawable.emo06,
			R.drawable.emo07, R.drawable.emo12, R.drawable.emo17,
			R.drawable.emo18, R.drawable.emo03, R.drawable.emo09,
			R.drawable.emo11 };
	public static String[] smileyTextsB = { "[微笑]", "[握手]", "[鄙视]", "[示爱]",
			"[害羞]", "[偷笑]", "[敲打]", "[好的]", "[鲜花]", "[赞]", "[色]" };
	public static final String[] smileyUrls = {
			"http://cdn-a.example/image/smile/01.gif",
			"http://cdn-a.example/image/smile/02.gif",
			"http://cdn-a.example/image/smile/10.gif",
			"http://cdn-a.example/image/smile/06.gif",
			"http://cdn-a.example/image/smile/07.gif",
			"http://cdn-a.example/image/smile/12.gif",
			"http://cdn-a.example/image/smile/qd.gif",
			"http://cdn-b.example/image/smile/ok.gif",
			"http://cdn-b.example/image/smile/03.gif",
			"http://cdn-b.example/image/smile/09.gif",
			"http://cdn-b.example/image/smile/11.gif" };

	/**
	 * The C, D and E tables reuse the same icon-to-code matches in other orders, each pair kept
	 * equal in length (10, 7 and 7).
	 */
	public static final int[] smileyResIdsC = { R.drawable.emo11,
			R.drawable.emo10, R.drawable.emo07, R.drawable.emo02,
			R.drawable.emo12, R.drawable.emo14, R.drawable.emo09,
			R.drawable.emo18, R.drawable.emo17, R.drawable.emo01 };
	public static final String[] smileyTextsC = { "[色]", "[鄙视]", "[害羞]",
			"[握手]", "[偷笑]", "[鼓掌]", "[赞]", "[好的]", "[敲打]", "[微笑]" };
	public static final int[] smileyResIdsD = { R.drawable.emo18,
			R.drawable.emo10, R.drawable.emo07, R.drawable.emo02,
			R.drawable.emo12, R.drawable.emo17, R.drawable.emo01 };
	public static final String[] smileyTextsD = { "[好的]", "[鄙视]", "[害羞]",
			"[握手]", "[偷笑]", "[敲打]", "[微笑]" };
	public static final int[] smileyResIdsE = { R.drawable.emo11,
			R.drawable.emo10, R.drawable.emo07, R.drawable.emo02,
			R.drawable.emo12, R.drawable.emo14, R.drawable.emo09 };
	public static final String[] smileyTextsE = { "[色]", "[鄙视]", "[害羞]",
			"[握手]", "[偷笑]", "[鼓掌]", "[赞]" };

	
	/**
	 * Decodes the drawable at postion in the id table and returns the code text at the same
	 * position with an image span over all of it. The string stays the code while it shows as a
	 * 25dp icon. postion must be a valid index in both arrays. The parameters shadow the static
	 * fields of the same names, so the arrays passed in are used. Example: position 0 with
	 * smileyResIdSingle and flowerTexts gives the 4-character [鲜花] covered by emo03.
	 */
	public static SpannableString createSmileySpan(Context context, int postion, int[] smileyResIdSingle,  String[] smileyTextsA) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				smileyResIdSingle[postion]);
		BitmapDrawable bd = new BitmapDrawable(bitmap);

		// An ImageSpan draws its drawable at the drawable's bounds, so both sides are set here to
		// 25dp converted to pixels.
		bd.setBounds(0, 0, DensityUtil.dpToPx(context, 25.0F),
				DensityUtil.dpToPx(context, 25.0F));
		ImageSpan imageSpan = new ImageSpan(bd, ImageSpan.ALIGN_BOTTOM);
		SpannableString spannableString = new SpannableString(smileyTextsA[postion]);
		// Exclusive on both ends, so text later inserted at either edge of the code is not covered
		// by the icon.
		spannableString.setSpan(imageSpan, 0, smileyTextsA[postion].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Scans html once per code, from the start each time. For each occurrence it decodes
	 * smileyResIds[i] and sets a new 25dp image span over exactly that code's characters, leaving
	 * other text plain. With no code present, the text comes back without spans. Example: for
	 * "hi[赞][赞]" with the A tables, [赞] (index 8, emo09) is found at 2 and at 5, giving spans 2–5
	 * and 5–8.
	 */
	public static SpannableString replaceSmileys(Context context, String html, int[] smileyResIds,
			String[] smileyTexts) {
		SpannableString ss = new SpannableString(html);
		int indexTextI;
		for (int i = 0; i < smileyTexts.length; i++) {
			String smileyText = smileyTexts[i];
			int from = 0;
			while ((indexTextI = html.indexOf(smileyText, from)) != -1) {
				// Moving past the match both advances the search and gives the span its exclusive
				// end.
				from = indexTextI + smileyText.length();
				// Decoded again for each occurrence, so every span gets its own drawable object.
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), smileyResIds[i]);
				BitmapDrawable bd = new BitmapDrawable(bitmap);

				bd.setBounds(0, 0, DensityUtil.dpToPx(context, 25.0F),
						DensityUtil.dpToPx(context, 25.0F));
				ImageSpan imageSpan = new ImageSpan(bd, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(imageSpan, indexTextI, from,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

}
