/*
 * A text view that draws its text itself, one character at a time, wrapping at the width left
 * after the XML left and right padding. It honors a line limit and can end with "...". onMeasure
 * walks the text with the same wrapping rule to count lines, sets the height to that count times
 * (text size + line spacing), and lowers the line limit when that height exceeds maxHeight. onDraw
 * repeats the walk to place the glyphs. setContent, setLines and setMaxHeight change this state
 * and call refresh, so both passes run again.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

public class CMTextView extends TextView {
    private Paint        paint;                // 字体Paint
    private String       ellipsize;            // TextView的ellipsize属性
    private float        textSize;             // 文字大小
    private float        lineSpacing;          // 行距
    private String       text;                 // TextView显示文字
    private int          textColor;            // 文字颜色
    private int          maxLines;             // 最大行数
    private float        paddingLeft;          // 左边距
    private float        paddingRight;         // 右边距
    private float        availableWidth;       // 可显示宽度
    private int          maxHeight;            // 允许的最高高度，默认3000
    private int          lineCount;            // 需要显示的行数
    final private String androidNamespace  = "http://schemas.android.com/apk/res/android"; // 属性的命名空间
    private float textWidth = 0; // 需要显示的文字的宽度

    public CMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This is null when the attribute is absent; onMeasure then sets a zero height and onDraw
        // draws nothing.
        this.text = attrs.getAttributeValue(this.androidNamespace, "text");
        //设置textSize，当在xml中没有设置值，设为默认值(R.dimen.cm_text_view_defalt_text_size)
        this.textSize = this.readDimension(attrs, android.R.attr.textSize, R.dimen.cm_text_view_defalt_text_size);
        //设置textColor，当在xml中没有设置值，设为默认值(Color.BLACK)
        this.textColor = this.readColor(attrs, android.R.attr.textColor, Color.BLACK);
        //设置左边距，当在xml中没有设置值，设为默认值(R.dimen.cm_text_view_zero)
        this.paddingLeft = this.readDimension(attrs, android.R.attr.paddingLeft, R.dimen.cm_text_view_zero);
        //设置右边距，当在xml中没有设置值，设为默认值(R.dimen.cm_text_view_zero)
        this.paddingRight = this.readDimension(attrs, android.R.attr.paddingRight, R.dimen.cm_text_view_zero);

        String lines = attrs.getAttributeValue(this.androidNamespace, "lines");
        // When android:lines is absent, maxLines stays 0, so measuring stops at one line and
        // drawing stops at the first line break or wrap. A non-numeric value makes parseInt throw.
        if (!StringUtil.isEmpty(lines))
            this.maxLines = Integer.parseInt(lines);

        this.ellipsize = attrs.getAttributeValue(this.androidNamespace, "ellipsize");

        //读取lineSpacingExtra，在onDraw时加到行距上
        this.lineSpacing = this.readDimension(attrs, android.R.attr.lineSpacingExtra, R.dimen.cm_text_view_defalt_line_spacing_extra);

        initPaint();
        initDefaults();// 初始化默认的属性值
    }
    
    // 读取尺寸属性，未设置时使用默认值
    private float readDimension(AttributeSet set, int attr, int defaultRes) {
        // A one-element attribute array makes index 0 the requested attribute. The default
        // dimension resource is used when the XML does not set it.
        TypedArray a = this.getResources().obtainAttributes(set, new int[] { attr });
        float value = a.getDimension(0, this.getResources().getDimension(defaultRes));
        a.recycle();
        return value;
    }

    // 读取颜色属性，未设置时使用默认值
    private int readColor(AttributeSet set, int attr, int defaultColor) {
        TypedArray a = this.getResources().obtainAttributes(set, new int[] { attr });
        int value = a.getColor(0, defaultColor);
        a.recycle();
        return value;
    }

    // 初始化默认的属性值
    private void initDefaults() {
        this.lineCount = 1;
        this.maxHeight = 3000;
    }

    // 初始化Paint
    private void initPaint() {
        this.paint = new Paint();
        this.paint.setTextSize(this.textSize);// 设置文字大小
        this.paint.setColor(this.textColor);// 设置文字颜色
        this.paint.setAntiAlias(true);// 设置抗锯齿
    }

    //设置TextView的高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int lines;
        int i;
        // availableWidth is stored here and reused by onDraw, so drawing relies on a measure pass
        // having run first.
        this.availableWidth = this.getMeasuredWidth() - this.paddingLeft - this.paddingRight;
        if (this.text != null) {
        	lines = 1;
        	float lineWidth = 0;
            char[] chars = this.text.toCharArray();
            for (i = 0; i < chars.length; ++i) {
                float charWidth = this.paint.measureText(chars, i, 1);
                if ((chars[i] == '\n') || (chars[i] == '\r')) {
                    if (lines + 1 > this.maxLines)
                        break;
                	lines++;
                    lineWidth = 0;
                }
                if (charWidth > this.availableWidth - lineWidth) {
                    if (lines + 1 > this.maxLines)
                        break;
                	lines++;
                    lineWidth = 0;
                }
                lineWidth += charWidth;
            }
            //记录行数，再据此计算高度
            this.lineCount = lines;
            // Example: 3 lines at size 20 with spacing 4 give 3 × 24 = 72 px; the last line's
            // spacing is included.
            i = (int) ((textSize + this.lineSpacing) * this.lineCount); 
        } else {
            i = 0;
        }
        this.setHeight(i);//设置计算出的高度
        // clampLines runs after setHeight, so this pass keeps the full height; only the next
        // measure and draw use the reduced maxLines.
        this.clampLines(i);
    }

    // 绘制文字
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.text != null) {
            char txt[] = this.text.toCharArray();
            
            //末尾省略模式
            if ("3".equals(this.ellipsize)) {
                int pos = 1;
                int length = txt.length;
                float x = 0;
                for (int i = 0; i < length; ++i) {
                    float charWidth = this.paint.measureText(txt, i, 1);
                   
                    if ((txt[i] == '\n') || (txt[i] == '\r')) {
                        pos++;
                        // 超过最大行数，直接返回
                        if (pos > this.maxLines) {
                            return;
                        }
                        x = 0; 
                    }
                    //已经到了需要显示"..."这三个点点的行数
                    if (pos == this.lineCount && this.availableWidth - x < 2 * charWidth
                            && i + 1 < length) {
                        canvas.drawText("...", x + this.paddingLeft, pos * this.textSize + (pos - 1) * this.lineSpacing,
                                this.paint);
                        return;
                    }
                    
                    //剩余宽度不足以显示当前字时换行
                    if ((this.availableWidth - x) < charWidth) {
                        pos++;
                        if (pos > this.maxLines) {
                            return;
                        }
                        x = 0;
                    }
                    canvas.drawText(txt, i, 1, x + this.paddingLeft, pos * this.textSize + (pos - 1) * this.lineSpacing, this.paint);
                    x += charWidth;
                }
            } else {//不显示省略号
            	int pos = 1;
            	float x = 0;
                int length = txt.length;
                for (int i = 0; i < length; ++i) {
                    float charWidth = this.paint.measureText(txt, i, 1);
                    if ((txt[i] == '\n') || (txt[i] == '\r')) {
                        pos++;
                        // 超过最大行数，直接返回
                        if (pos > this.maxLines) {
                            return;
                        }
                        x = 0;
                    }
                    
                    //剩余宽度不足以显示当前字时换行
                    if ((this.availableWidth - x) < charWidth) {
                        pos++;
                        if (pos > this.maxLines) {
                            return;
                        }
                        x = 0;
                    }
                    canvas.drawText(txt, i, 1, x + this.paddingLeft, pos * this.textSize + (pos - 1) * this.lineSpacing, this.paint);
                    x += charWidth;
                }
            }
        }
    }

    // 当高度超出所允许的最高高度时，设置行数
    private void clampLines(int height) {
        // n lines need n·size + (n−1)·spacing, hence the formula. For example, maxHeight 100, size
        // 20 and spacing 4 give (100+4)/24 = 4 lines, which take 92 px.
        if (height > this.maxHeight)
            this.maxLines = (int) ((this.maxHeight + this.lineSpacing) / (this.textSize + this.lineSpacing));
    }

    //重新请求onMeasure和onDraw方法 
    private void refresh() {
        requestLayout();
        invalidate();
    }

    //传入textview需要显示的文字
    public void setContent(String content) {
        // The width comes from the inherited TextView paint over the whole string, ignoring line
        // breaks. A null content throws here, before the text is stored.
        textWidth = getPaint().measureText(content);
        this.text = content;
        this.refresh();
    }
    
    //得到文字的宽度
    public int getTextWidth(){
        return (int)textWidth;
    }

    //设置行数
    @Override
    public void setLines(int lines) {
        // This does not call super, so only this view's counting and drawing limit changes, not
        // the base TextView's line setting.
        this.maxLines = lines;
        this.refresh();
    }

    //设置最高的高度。
    @Override
    public void setMaxHeight(int maxHeight) {
        // This does not call super; the value is read by clampLines on the next measure, and
        // refresh triggers that measure.
        this.maxHeight = maxHeight;
        this.refresh();
    }
}
