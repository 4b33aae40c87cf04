/*
 * Draws a pie chart of up to three slices, each with a smaller radius than the one before. Around
 * the pie sits a faint white ring, and a white centre disc carries a text label. onSizeChanged
 * calls init to build all geometry from the view's size. setData sums the values, stores the list
 * and invalidates the view. onDraw then sweeps each slice in list order, in proportion to its
 * value, starting at the top. sortArray reorders a list by value in descending order but is not
 * called by the drawing path.
 */
package com.renrirex.sgrydt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {

    //饼中心点
    private int pieCenterX;
    private int pieCenterY;

    //饼圆半径
    private int pieRadius;

    private RectF pieOval;
    private RectF pietwo;
    private RectF pieThree;

    //宽高
    private int screenH;
    private int screenW;

    //用来保存扇形位置
    private RectF[] rectFs;

    /**
     * Bounds of the white centre disc, with radius pieRadius / 3.
     */
    private RectF middle;

    //扇形绘制颜色
    private int[] mPieColors;

    //饼画笔
    private Paint piePaint;


    //外层圆弧范围
    private RectF outRectF;
    private float outerLineWidth;
    private Paint outerPaint;

    /**
     * Half-widths of the three slice bounds, one entry per slice position.
     */
    private float[] chas;

    /**
     * Sum of all item values; each slice sweeps value / totalValue × 360 degrees.
     */
    private float totalValue;
    private List<PieChartViewData> pieItemBeanList;


    private String mText = "";

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    {
        // The instance initializer runs before any constructor body. An item's type indexes this
        // array, so types must be 0, 1 or 2.
        mPieColors=new int []{getResources().getColor(R.color.theme_color_yellow),getResources().getColor(R.color.theme_color_red),getResources().getColor(R.color.theme_color_blue)};

    }

    /**
     * The constructors do not build any geometry; init runs only from onSizeChanged, once the view
     * has a size.
     */
    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void init(Context context) {
        //饼中心点
        pieCenterX = screenW / 2;
        pieCenterY = screenH / 2;
        //扇形的圆半径
        pieRadius = screenW / 2 - ScreenUtils.dp2px(context, 10);
        // The radius uses whichever half-dimension is smaller, minus 10 dp, so the pie fits. For a
        // 400×300 px view with 10 dp = 30 px, the radius is 150 − 30 = 120.
        if (pieCenterX >= pieCenterY) {
            pieRadius = screenH / 2 - ScreenUtils.dp2px(context, 10);
        }
        //获取三个圆半径  确保添加扇形的位置、大小
        final float radius = pieRadius / 2;
        // With pieRadius 120, radius is 60 (integer division), so the slice half-widths are 120,
        // 100 and 80.
        chas = new float[]{radius + radius, radius * 2f / 3f + radius, radius + radius / 3f};

        //将 位置加入到数组里面，每个扇形一个  // 确定饼图范围
        rectFs = new RectF[]{pieOval, pietwo, pieThree};
        // Slice i is drawn in rectFs[i], so the first slice reaches the full radius and later
        // slices are shorter.
        for (int i = 0; i < rectFs.length; i++) {
            rectFs[i] = new RectF();
            rectFs[i].left = pieCenterX - chas[i];
            rectFs[i].top = pieCenterY - chas[i];
            rectFs[i].right = pieCenterX + chas[i];
            rectFs[i].bottom = pieCenterY + chas[i];
        }

        //middle 中间的圆
        middle = new RectF();
        middle.left = pieCenterX - pieRadius / 3;
        middle.top = pieCenterY - pieRadius / 3;
        middle.right = pieCenterX + pieRadius / 3;
        middle.bottom = pieCenterY + pieRadius / 3;

        //外层的圆弧范围
        outRectF = new RectF();
        // The ring's bounds extend past the pie radius by outerLineWidth plus 2 dp.
        outRectF.left = pieCenterX - pieRadius - outerLineWidth - dpToPx(2);
        outRectF.top = pieCenterY - pieRadius - outerLineWidth - dpToPx(2);
        outRectF.right = pieCenterX + pieRadius + outerLineWidth + dpToPx(2);
        outRectF.bottom = pieCenterY + pieRadius + outerLineWidth + dpToPx(2);
        //饼画笔
        piePaint = new Paint();
        piePaint.setAntiAlias(true);
        piePaint.setStyle(Paint.Style.FILL);

        //外层画笔
        outerLineWidth = dpToPx(6f);
        outerPaint = new Paint();
        outerPaint.setColor(Color.parseColor("#ffffff"));
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(outerLineWidth);
        // Alpha 25 out of 255 makes the white ring only faintly visible.
        outerPaint.setAlpha(25);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setData has supplied a non-empty list.
        if (pieItemBeanList == null || pieItemBeanList.size() <= 0) {
            return;
        }
        //画圆弧
        canvas.drawArc(outRectF, 0, 360, false, outerPaint);
        //开始角度
        float startAngle = 0;
        //累加角度
        float sumAngle = 0;
        for (int i = 0; i < pieItemBeanList.size(); i++) {
            // At most three items can be drawn, one per entry of rectFs, and each type must index
            // mPieColors.
            piePaint.setColor(mPieColors[pieItemBeanList.get(i).getType()]);
            //按比例算角度
            float sweepAngle = (pieItemBeanList.get(i).getValue() / totalValue) * 360;
            // Android's angle 0 points to three o'clock and angles run clockwise, so adding 270
            // starts the first slice at twelve o'clock. useCenter true fills a wedge.
            canvas.drawArc(rectFs[i], startAngle + 270, sweepAngle, true, piePaint);
            //累加角度
            sumAngle += sweepAngle;
            startAngle = sumAngle;

        }
        //画中间的白圆
        piePaint.setColor(getResources().getColor(R.color.white));
        // The white disc covers the centre of every slice, leaving space for the label.
        canvas.drawArc(middle, 0, 360, false, piePaint);

        //画文字
        piePaint.setColor(getResources().getColor(R.color.black));
        piePaint.setTextSize(spToPx(14));
        float textwidth = piePaint.measureText(mText);
        Rect r = new Rect();
        piePaint.getTextBounds(mText, 0, mText.length(), r);
        float textheight = r.height();
        // The text is centred horizontally by its measured width; the baseline sits half the
        // glyph-bounds height below the centre line, which centres it roughly vertically.
        canvas.drawText(mText, pieCenterX - textwidth / 2, getHeight() / 2 + textheight / 2, piePaint);
    }

    public void setData(ArrayList<PieChartViewData> dataList,String mText) {
        // Resetting to zero first keeps repeated calls from adding to the previous total.
        totalValue = 0;
        for (PieChartViewData bean : dataList) {
            totalValue += bean.getValue();
        }

        this.mText=mText;
        // The list is kept by reference, and onDraw reads it on every redraw.
        this.pieItemBeanList=dataList;
        invalidate();
    }

    /**
     * 排序
     */
    public List<PieChartViewData> sortArray(List<PieChartViewData> pieItemBeanList) {
        if (pieItemBeanList != null) {
            // An in-place bubble sort into descending order that returns the same list, so [2, 5,
            // 3] becomes [5, 3, 2]. The strict ">" leaves equal values in their original order.
            for (int i = pieItemBeanList.size() - 1; i > 0; i--) {
                for (int j = 0; j < i; j++) {
                    if (pieItemBeanList.get(j + 1).getValue() > pieItemBeanList.get(j).getValue()) {
                        PieChartViewData pieItemBean = pieItemBeanList.get(j);
                        pieItemBeanList.set(j, pieItemBeanList.get(j + 1));
                        pieItemBeanList.set(j + 1, pieItemBean);

                    }

                }

            }
        }

        return pieItemBeanList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These are the view's own dimensions, not the screen's.
        screenW = w;
        screenH = h;
        init(getContext());
    }

    /**
     * value is the slice weight; type picks the slice colour from mPieColors.
     */
    public static class PieChartViewData {
        int value;
        int type;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }


    private int dpToPx(float dpSize) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getResources().getDisplayMetrics());
    }

    private int spToPx(float spSize) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spSize, getResources().getDisplayMetrics());
    }
}
