package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Класс ExpandableListView, высота которого рассчитывается под все элементы списка
 */
public class MeasurableExpandableListView extends ExpandableListView
{
    /**
     * Измерить список: высота строки, умноженная на число элементов, плюс отступы
     *
     * @param widthMeasureSpec      ширина для прорисовки
     * @param heightMeasureSpec     высота для прорисовки
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measured with an unspecified height, so the list reports one row plus padding and fading
        // edges. That value is used below as the row height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));

        int childHeight = getMeasuredHeight() - (getListPaddingTop() + getListPaddingBottom() + 2 * getVerticalFadingEdgeLength());
        // Assumes equal rows. Example: a measured 60 with padding 4 and 4 and no fading edge gives
        // a row of 52, and five items give 52*5+8 = 268.
        int height = childHeight * getCount() + getListPaddingTop() + getListPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * Конструктор
     *
     * @param context   контекст, из которого вызываем
     * @param attrs     параметры создаваемого элемента
     */
    public MeasurableExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
