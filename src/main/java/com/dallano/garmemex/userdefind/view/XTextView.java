/*
 * Lays out and paints the view's text by hand in onDraw without calling the TextView drawing, so
 * only what onDraw paints appears. Each pass reads getText and walks the characters with a running
 * x cursor and line counter. It picks highlightPaint or textPaint through isInColorRange against
 * the JSON ranges given to setColorIndex, and at index 0 may draw an image instead of the
 * character. The wrap width comes from the parent's measured width, and the computed height feeds
 * back into layout through setHeight.
 */
package com.dallano.garmemex.userdefind.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dallano.garmemex.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Draws its text one character at a time with its own line wrapping, colours characters whose
 * index falls in colorIndex, and resizes its own height after a draw when that height changes.
 */
public class XTextView extends TextView {

	/**
	 * Namespace from which the XML constructor reads the custom size, colour, padding and margin
	 * attributes, all as integers.
	 */
	private final String namespaceUri = "http://wzzn.android.TextView";
    private String text;
    private float textSize;
    private int textColor;
    private float paddingLeft;
    private float paddingRight;
    private float marginLeft;
    private float marginRight;
    private float availableWidth;
    private Bitmap emoBitmap;
    /**
     * -1 never equals a computed height, so the first draw always calls setHeight.
     */
    private int lastViewHeight = -1;
    
    private Paint textPaint  = new Paint();
    private Paint highlightPaint = new Paint();
    private JSONArray colorIndex;
    private float charSpacing = 0;
    /**
     * Baselines sit at 1.3 times a multiple of textSize, so lines are spaced 30 percent wider than
     * the font size.
     */
    private float lineSpacingMultiplier = 1.3f;

    /**
     * Programmatic constructor. The text field stays unset here because onDraw reads it from
     * getText on every draw.
     */
    public XTextView(Context context, float textSize, int textColor, float paddingLeft, float paddingRight, float marginLeft, float marginRight) {
        super(context);

        this.textSize = textSize;
        this.textColor = textColor;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;


        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(Color.BLUE);

    }
    
    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
 
        // onDraw overwrites this field from getText before it is used.
        text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

        // Integer attributes are widened into the float fields. Missing ones fall back to 26, the
        // card text colour, 0 and 20.
        textSize = attrs.getAttributeIntValue(namespaceUri, "textSize", 26);
        textColor = attrs.getAttributeIntValue(namespaceUri, "textColor", getResources().getColor(R.color.card_textcolor));
        paddingLeft = attrs.getAttributeIntValue(namespaceUri, "paddingLeft", 0);
        paddingRight = attrs.getAttributeIntValue(namespaceUri, "paddingRight", 0);
        marginLeft = attrs.getAttributeIntValue(namespaceUri, "marginLeft", 20);
        marginRight = attrs.getAttributeIntValue(namespaceUri, "marginRight", 20);
        // The paddingRight attribute read just above is replaced by 20, whatever the XML sets.
        paddingRight = 20;
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(Color.BLUE);

    }
    
    /**
     * Each colorIndex entry is a two-element array [start, end) of character indices; for [[2,5]]
     * the indices 2, 3 and 4 match. The first matching entry ends the search, and a null array
     * matches nothing. A malformed entry throws JSONException, which onDraw prints and treats as
     * no match.
     */
    public boolean isInColorRange(int character) throws JSONException{
        boolean isInColorRange = false;
        if(colorIndex!=null){
            for(int a=0; a<colorIndex.length(); a++){
                int start = colorIndex.getJSONArray(a).getInt(0);
                int end = colorIndex.getJSONArray(a).getInt(1)-1;
                if(character >= start && character <= end){
                    isInColorRange = true;
                    break;
                }
            }
        }
        return isInColorRange;
    }
    
    
    public JSONArray getColorIndex(){
        return colorIndex;
    }
    
    @Override
    @SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
    	
    	
        // width available for text inside the view's parent
        
        availableWidth = ((View)getParent()).getMeasuredWidth()-paddingLeft-paddingRight-marginLeft-marginRight;
       
        
        // The text is reread on every draw, so a setText change shows on the next redraw with no
        // other bookkeeping.
        text = getText().toString();
        
     

        if (text != null){
        
            char[] charArray = text.toCharArray();
            // identify how lines are broken
            float cursorX = 0;
            int lineNumber = 0;
            for (int i = 0; i < charArray.length; i++) {
            	 
                float width = textPaint.measureText(charArray, i, 1);
                // handle manually inserted line breaks
                if (charArray[i] == '\n') {
                    cursorX = 0;
                    lineNumber++;
                    continue;
                }
                // handle a line that needs to be broken
                if ((availableWidth - cursorX < width)) {
                    lineNumber++;
                    cursorX = 0;
                }  
                
               
                boolean isColorRange = false;
                try {
    				isColorRange = isInColorRange(i);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
                if (isColorRange){
                	float x = paddingLeft+cursorX;
                	float y = (lineNumber + 1) * textSize;
                	canvas.drawText(charArray, i, 1, x, lineSpacingMultiplier * y, highlightPaint);
                }else{
                	if(i==0)
                	{ 
                		// When index 0 is not highlighted, it is drawn as the emo01 bitmap instead
                		// of its character. The canvas is then shifted right by the bitmap width
                		// plus 2, which moves every later draw and narrows every line as much.
                		emoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.emo01);
                    	
                    	Rect src = new Rect();  
                    	//设置要显示那张图片  
                    	//Bitmap.getWidth() 宽度  
                    	//Bitmap.getHeight() 高度  
                    	src.left = 0;  
                    	src.top = 0;  
                    	src.right = emoBitmap.getWidth();  
                    	src.bottom = emoBitmap.getHeight(); //记录整个显示的区域  
                    	
                    	// The image height uses TextView's own getTextSize, not the textSize field
                    	// used for the characters. For example, a size of 40 with a 60 x 30 bitmap
                    	// gives dst.right 80, so the canvas shifts by 82.
                    	int imagheight=(int) getTextSize();
                    	Rect dst = new Rect();  
                    	dst.left= 0;  
                    	// The top edge centres the image vertically in the measured height, plus
                    	// one pixel.
                    	dst.top= (int) ((getMeasuredHeight()-getTextSize())/2)+1;  
                    	dst.right= (int) (imagheight*((float)emoBitmap.getWidth()/emoBitmap.getHeight()));
                    	dst.bottom= dst.top+imagheight;
                    	
                    	canvas.drawBitmap(emoBitmap, src, dst, getPaint());
                	   
                		canvas.translate(dst.right+2, 0);
                		availableWidth -= dst.right+2;
                	}else{
                	float x = cursorX+paddingLeft;
                	float y = (lineNumber + 1) * textSize;
                	canvas.drawText(charArray, i, 1, x, lineSpacingMultiplier * y, textPaint);
                  
                	}
                }
                
                // increment cursorX position
                if ((charArray[i] > 127)&&(charArray[i] !='、')&&(charArray[i] !='，') &&(charArray[i] !='。')&&(charArray[i] !='：')&&(charArray[i] !='！')) {
                    // Characters above 127, other than the listed full-width punctuation, also get
                    // charSpacing added. At the default of 0 both branches advance alike. The
                    // cursor advances after index 0 even when the image replaced that character,
                    // on top of the canvas shift.
                    cursorX += (width+charSpacing);
                }
                else {
                    cursorX += width;
                }
            }
            // Example: 3 lines at textSize 26 gives 3 * 26 * 1.3 + 10 = 111.4, stored as 111.
            // Calling setHeight here asks for a new layout only when the height changes.
            int  viewHeight =(int)((lineNumber + 1) * ((int)textSize) * lineSpacingMultiplier +10);
            if (viewHeight != lastViewHeight) {
                lastViewHeight = viewHeight;
                setHeight(viewHeight);
            }
        }
    }

    /**
     * New ranges take effect on the next draw, since nothing here invalidates the view.
     */
    public void setColorIndex(JSONArray colorIndex) {
        this.colorIndex = colorIndex;
    }
}
