/*
 * Shows HTML text in which each img tag's src names a drawable of the app; setEmojiText parses
 * through imageGetter, which resolves and sizes those images.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @ClassName: EmojiTextView
 * @Description: 表情文本显示控件，修改于TextView
 */
public class EmojiTextView extends TextView {

	private Context context;

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// getIdentifier returns 0 when no drawable has that name, and then null goes back to
			// Html instead of an image.
			int id = getResources().getIdentifier(source, "drawable",
					context.getPackageName());
			if (id == 0) {
				return null;
			}

			Drawable drawable = getResources().getDrawable(id);
            /*这里使用1.25倍的图片大小*/
            drawable.setBounds(0, 0, (int)(1.25*drawable.getIntrinsicWidth()), (int)(1.25*drawable.getIntrinsicHeight()));
			return drawable;
		}
	};
	
	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setEmojiText(String str) {
		setText(Html.fromHtml(str, imageGetter, null));
	}

}
