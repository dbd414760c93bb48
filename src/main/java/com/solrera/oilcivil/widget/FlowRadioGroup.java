/*
 * Radio group that lays its buttons out like text, left to right, starting a new line when the
 * next button would exceed the width inside the padding. onMeasure records in lineViews and
 * lineHeights which children fall on each line and how tall each line is. onLayout places children
 * from those lists, so it relies on a preceding measure. Two helpers report the checked button's
 * child index and its text.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowRadioGroup extends RadioGroup {

    /**
     * Rebuilt on every onMeasure and read by onLayout; null until the first measure.
     */
    List<List<View>> lineViews;
    List<Integer> lineHeights;

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //wrap_content特殊情况处理
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        //测量值
        int width = 0;
        int height = 0;

        lineViews = new ArrayList<>();
        lineHeights = new ArrayList<>();
        //每一行有哪些View
        List<View> lineViewsTemp = new ArrayList<>();

        //行宽、行高
        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);

            // The cast holds because RadioGroup's layout params extend LinearLayout.LayoutParams;
            // all four margins count toward the child's slot.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
            int childWidth = childAt.getMeasuredWidth() + layoutParams.leftMargin;
            int childHeight = childAt.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
            childWidth += layoutParams.rightMargin;

            //本行是否可以放下，并不能，则换行测量
            if (lineWidth + childWidth > widthSpecSize - getPaddingLeft() - getPaddingRight()) {//换行
                //记录已存在状态
                width = Math.max(width, lineWidth);
                // Closing the current line. Example with an inner width of 300 and slots of 120,
                // 120 and 100: 240 fits, 340 does not, so the third child starts line two at width
                // 100 and the measured width is 240. A first child wider than 300 also lands here
                // and leaves an empty line of height 0 before it.
                height += lineHeight;
                lineHeights.add(lineHeight);
                lineViews.add(lineViewsTemp);
                //新起一行，重置状态
                lineViewsTemp=new ArrayList<>();
                lineWidth=0;
                lineHeight=childHeight;
            }else{//不换行
                lineHeight=Math.max(childHeight,lineHeight);
            }
            //数据记录
            lineWidth+=childWidth;
            lineViewsTemp.add(childAt);

            //判断是不是最后一行
            if(i==childCount-1){
                // The last line is never closed by a wrap, so its width and height are added here;
                // with no children the loop is skipped and only the padding remains.
                width=Math.max(width,lineWidth);
                height+=lineHeight;
            }

        }

        //加上Padding
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // Appends the still-open last line to the lists; with no children this adds one empty
        // line.
        lineHeights.add(lineHeight);
        lineViews.add(lineViewsTemp);
        // The computed width is used only for wrap_content (AT_MOST), the computed height for any
        // height but an exact one; the rest takes the size from the spec.
        setMeasuredDimension((widthSpecMode != MeasureSpec.AT_MOST) ? widthSpecSize : width, (heightSpecMode == MeasureSpec.EXACTLY) ? heightSpecSize : height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        int lineCount=lineViews.size();
        //各个子View继续排版
        for (int i = 0; i < lineCount; i++) {
            List<View> lineView = lineViews.get(i);
            int childHeight = lineHeights.get(i);

            //遍历每一行的子View
            int lineViewSize = lineView.size();
            for (int j = 0; j < lineViewSize; j++) {
                View view = lineView.get(j);
                // Gone children are skipped without advancing the left edge.
                if (view.getVisibility() == GONE) {
                    continue;
                }

                //去Margin
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

                int leftTemp=left+layoutParams.leftMargin;
                int topTemp=top+layoutParams.topMargin;
                // Margins offset the child's position, while the child keeps its measured size
                // without them.
                int rightTemp=leftTemp+view.getMeasuredWidth();
                int bottomTemp=topTemp+view.getMeasuredHeight();
                //排列
                view.layout(leftTemp,topTemp,rightTemp,bottomTemp);

                //左边直接接上View的宽度、Margin
                left+=view.getMeasuredWidth()+layoutParams.leftMargin+layoutParams.rightMargin;
            }
            //换行
            left=getPaddingLeft();
            // Each line advances by its recorded height, which already includes the tallest
            // child's vertical margins.
            top+=childHeight;
        }

    }

    /**
     * findViewById searches the whole subtree, but indexOfChild counts only direct children, so a
     * button nested inside another view yields -1.
     */
    public int getCheckedRadioButtonIndex(){
        View radioButton = findViewById(getCheckedRadioButtonId());
        return indexOfChild(radioButton);
    }

    public String getCheckedRadioButtonText(){
        // -1 means nothing is checked, and the empty string is returned without looking up a view.
        if(getCheckedRadioButtonId()==-1){
            return "";
        }
        RadioButton radioButton = (RadioButton) findViewById(getCheckedRadioButtonId());
        return radioButton.getText().toString();
    }

}
