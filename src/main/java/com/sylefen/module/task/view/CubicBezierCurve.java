/*
 * Draws a map of tasks on a custom View: sampled curves as polylines, then each task as a ringed
 * circle with a logo, an optional three-star row and a centered title. Callers fill two lists
 * through setPoints and setTaskHolder and empty them with clearCashs; none of these redraws by
 * itself. Each onDraw rebuilds eventRect with one hit rectangle per drawn task, in the order tasks
 * were added. onTouchEvent matches the press and release points against those rectangles and
 * reports the task's index to an OnTaskClickListener, so hits reflect the last draw.
 */
package com.sylefen.module.task.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sylefen.manager.activity.R;
import com.sylefen.module.task.adapter.TaskGroupAdapter;
import com.sylefen.module.task.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CubicBezierCurve extends View {

    String tag = "CubicBezierCurve";

    private Rect rect;// 帮助在Canvas绘图的类
    private TextPaint textPaint;

    /*
     * 装填曲线上点的数据
     */
    private List<List<Point>> curves;

    /*
     * 装填圆点上的数据
     */
    private List<TaskHolder> taskHolders;
    /**
     * Rebuilt in onDraw. An index into this list is the value passed to onTaskClick.
     */
    private List<Rect> eventRect;//装填task点击区域

    /**
     * mStart and mEnd hold the last press and release positions compared in onTouchEvent.
     */
    Point mStart;
    Point mControl1;
    Point mControl2;
    Point mEnd;
    Paint mPaint;
    Path mPath;
    Random mRandom;

    OnTaskClickListener mOnTaskClickListener;

    public CubicBezierCurve(Context context) {
        super(context);
        init(context);
    }

    public CubicBezierCurve(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CubicBezierCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Pixel sizes converted from dp in init: ring width, text size allowance, curve width and
     * circle stroke width.
     */
    float STROKE;
    float TEXT_STROKE;
    float LINE_WIDTH;

    float STROKE_WIDTH;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(tag, toString() + "onDraw");

        //画曲线
        mPaint.setColor(Color.parseColor(getResources().getString(R.string.line_color)));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(LINE_WIDTH);

        // Each curve is drawn as straight segments between its sampled points, so its smoothness
        // depends on how many points calculatePointsConic produced.
        for(List<Point> lp : curves) {//多条曲线
            if(lp == null) {
                continue;
            }

            System.out.println("draw curve ! ...");

            Point s = lp.get(0);
            mPath.reset();
            mPath.moveTo(s.x, s.y);

            //绘制曲线
            for(int i=1; i<lp.size(); i++) {
                mPath.lineTo(lp.get(i).x, lp.get(i).y);
            }
            canvas.drawPath(mPath, mPaint);
        }

        //下面绘制小圆点，图片
        eventRect.clear();
        // eventRect was just cleared, so after this loop it holds one rectangle per non-null
        // holder, in list order.
        for(TaskHolder taskHolder : taskHolders) {
            if(taskHolder == null) {
                continue;
            }
            //绘制圆点
            mPaint.setStrokeWidth(STROKE_WIDTH);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            // The white disc is STROKE larger in radius than the colored disc drawn next, which
            // leaves a 2 dp white ring around it.
            canvas.drawCircle(taskHolder.circle.x, taskHolder.circle.y, taskHolder.circle.r+STROKE, mPaint);

            mPaint.setStrokeWidth(STROKE_WIDTH);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(taskHolder.circle.color);
            canvas.drawCircle(taskHolder.circle.x, taskHolder.circle.y, taskHolder.circle.r, mPaint);

            //绘制logo
            rect.left = (int) (taskHolder.logo.x-taskHolder.logo.width/2);
            // The logo box is centered on logo.x and logo.y; for example, x 100 with width 40
            // spans 80 to 120.
            rect.top = (int) (taskHolder.logo.y-taskHolder.logo.height/2);
            rect.right = (int) (taskHolder.logo.x+taskHolder.logo.width/2);
            rect.bottom = (int) (taskHolder.logo.y+taskHolder.logo.height/2);
            canvas.drawBitmap(taskHolder.logo.bitmap, null, rect, mPaint);

            //画星星
            if(taskHolder.level >= 0) {
                // The star row starts 1.5 star widths left of the circle center, so three equal
                // stars are centered on it: with center 100 and width 20 they span 70 to 130. The
                // row's top sits one third of a star height above the circle's bottom edge.
                rect.left = (int) (taskHolder.circle.x-1.5*taskHolder.starBg.getWidth());
                rect.top = (int) (taskHolder.circle.y+taskHolder.circle.r-taskHolder.starBg.getHeight()/3);
                rect.right = rect.left + taskHolder.starBg.getWidth();
                rect.bottom = rect.top + taskHolder.starBg.getHeight();
                // Filled stars are drawn first, one per level, then empty stars up to three; level
                // 1 gives one filled and two empty.
                for(int i=0; i<taskHolder.level; i++) {
                    canvas.drawBitmap(taskHolder.starFg, null, rect, mPaint);
                    rect.left += taskHolder.starFg.getWidth();
                    rect.right = rect.left + taskHolder.starFg.getWidth();
                }

                for(int i=taskHolder.level; i<3; i++) {
                    canvas.drawBitmap(taskHolder.starBg, null, rect, mPaint);
                    rect.left += taskHolder.starBg.getWidth();
                    rect.right = rect.left + taskHolder.starBg.getWidth();
                }
            }

            //绘制task标题
            mPaint.setTextSize(taskHolder.textSize+TEXT_STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setTypeface(taskHolder.typeface);
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            int textHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent));
            float x_left = taskHolder.circle.x-TaskGroupAdapter.TASK_W/2;
            float x_right = taskHolder.circle.x+TaskGroupAdapter.TASK_W/2;
            // The title goes 5 px under the star row when stars were drawn, otherwise 5 px under
            // the circle. Here rect still holds the last star position.
            float y =  taskHolder.level >= 0 ? (rect.bottom + 5) : (taskHolder.circle.y+taskHolder.circle.r+5);


            String msg = taskHolder.title;
            mPaint.measureText(msg);
            //计算绘图起点
            float bX = taskHolder.circle.x;
            // Because textHeight is ceil(descent - ascent), this comes to roughly -ascent, which
            // puts the baseline about one ascent below y and the text top near y. With ascent -20
            // and descent 5, textHeight is 25 and the offset is 12 - 5 + 12.5 = 19.5.
            float textOffset = textHeight / 2 -fontMetrics.descent
                    + (fontMetrics.descent - fontMetrics.ascent) / 2;
            float bY = y + textOffset;

            mPaint.setTextSize(taskHolder.textSize);
            mPaint.setColor(taskHolder.textColor);
            canvas.drawText(msg, bX, bY, mPaint);

            //记录点击区域
            Rect tmp = new Rect();
            // The hit area is TASK_W wide around the circle. It runs from the circle's top to
            // 2*textOffset below y, so it covers the title.
            tmp.left = (int) (taskHolder.circle.x - TaskGroupAdapter.TASK_W/2);
            tmp.right = (int) (taskHolder.circle.x + TaskGroupAdapter.TASK_W/2);
            tmp.top = (int) (taskHolder.circle.y-taskHolder.circle.r);
            tmp.bottom = (int) (2*textOffset + y);
            eventRect.add(tmp);
        }
    }

    /**
     * Must run before any draw or touch, because it creates every paint, path and list used later.
     */
    private void init(Context context) {

        STROKE = CommonUtils.dp2px(context, 2);
        TEXT_STROKE = CommonUtils.dp2px(context, 2);
        LINE_WIDTH = CommonUtils.dp2px(context, 1);
        STROKE_WIDTH = CommonUtils.dp2px(context, 2);

        mStart = new Point();
        mControl1 = new Point();
        mControl2 = new Point();
        mEnd = new Point();
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);//空心
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setTextSize(25);

        curves = new ArrayList<List<Point>>();
        taskHolders = new ArrayList<CubicBezierCurve.TaskHolder>();
        mRandom = new Random();
        eventRect = new ArrayList<Rect>();

        textPaint = new TextPaint(mPaint);
        rect = new Rect();
    }

    /**
     * 装填点
     * @param p0 起点
     * @param p1 控制点
     * @param p2 终点
     */
    public void setPoints(Point p0, Point p1, Point p2) {
        // Samples the quadratic curve now and stores the points. No invalidate is issued, so the
        // curve appears on the next draw.
        curves.add(calculatePointsConic(p0, p1, p2));
    }

    /**
     * 清空所有的cash数据
     */
    public void clearCashs() {
        // eventRect is not cleared here, so old hit rectangles stay until the next onDraw rebuilds
        // them.
        curves.clear();
        taskHolders.clear();
    }

    /**
     * 装载任务点数据
     */
    public void setTaskHolder(TaskHolder th) {
        taskHolders.add(th);
    }

    /**
     * 求出二阶贝塞尔曲线的点集
     */
    private List<Point> calculatePointsConic(Point p0, Point p1, Point p2) {
        List<Point> points = new ArrayList<Point>();
        float i = 0F;
        // t runs from 0 to 1 in steps of 0.1. Rounding each step to tenths keeps float drift from
        // skipping t = 1, so 11 points are produced, the first equal to p0 and the last to p2.
        while(i<=1) {
            // With p0 (0,0), p1 (50,100) and p2 (100,0), t = 0.5 gives x = 25 + 25 = 50 and y =
            // 0.5 * 100 = 50.
            float TempX = (1-i)*(1-i)*p0.x+2*i*(1-i)*p1.x+i*i*p2.x;
            float TempY = (1-i)*(1-i)*p0.y+2*i*(1-i)*p1.y+i*i*p2.y;
            Point temp = new Point(TempX, TempY);
            points.add(temp);
            i = Math.round(i*10+1)/10F;
        }
        return points;
    }

    /**
     * 求三阶贝塞尔曲线的点集
     * @param p0 起点
     * @param p1 第一个控制点
     * @param p2	 第二个控制点
     * @param p3 终点
     */
    private List<Point> calculatePoints(Point p0, Point p1, Point p2, Point p3) {
        List<Point> points = new ArrayList<Point>();
        float i = 0F;
        // Same sampling as the quadratic version, but with steps of 0.001 rounded to thousandths,
        // giving 1001 points from p0 to p3.
        while(i<=1) {
            float TempX = (1-i)*(1-i)*(1-i)*p0.x+3*i*(1-i)*(1-i)*p1.x+3*i*i*(1-i)*p2.x+i*i*i*p3.x;
            float TempY = (1-i)*(1-i)*(1-i)*p0.y+3*i*(1-i)*(1-i)*p1.y+3*i*i*(1-i)*p2.y+i*i*i*p3.y;
            Point temp = new Point(TempX, TempY);
            points.add(temp);
            i = Math.round(i*1000+1)/1000F;
        }
        return points;
    }

    /**
     * 求x坐标的最大值
     */
    public static Point maxCordinateX(Point p1, Point p2) {
        // Ties return p2.
        return (p1.x>p2.x)?p1:p2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            // Returning true on press is what lets the view receive the later move and release
            // events.
            case MotionEvent.ACTION_DOWN:
                mStart.x = event.getX();
                mStart.y = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                mEnd.x = event.getX();
                mEnd.y = event.getY();
                //检测点击区域
                for(int i=0; i<eventRect.size(); i++) {
                    if(clickInTaskRect(mStart, mEnd, eventRect.get(i))) {
                        if(mOnTaskClickListener != null) {
                            mOnTaskClickListener.onTaskClick(i);
                        }
                        break;
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /*
     * 判断是否点击在任务矩形区域
     */
    private boolean clickInTaskRect(Point p1, Point p2, Rect r) {
        if(pointInRect(p1, r) && pointInRect(p2, r)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The comparisons are strict, so a point exactly on an edge counts as outside.
     */
    private boolean pointInRect(Point p, Rect r) {
        if(p.x>r.left&&p.x<r.right&&p.y>r.top&&p.y<r.bottom) {
            return true;
        }
        return false;
    }

    public interface OnTaskClickListener {
        void onTaskClick(int i);
    }

    /**
     * Passing null removes the listener; taps are then still matched but not reported.
     */
    public void setOnTaskClickListener(OnTaskClickListener mOnTaskClickListener) {
        this.mOnTaskClickListener = mOnTaskClickListener;
    }

    public static class Point {
        public float x;
        public float y;

        public Point() {
            this(0, 0);
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "Point [x=" + x + ", y=" + y + "]";
        }
    }

    /**
     * Center and radius are in view pixels; color fills the inner disc inside the white ring.
     */
    public static class Circle {
        public float x;
        public float y;
        public float r;
        public int color;

        public Circle(float x, float y, float r, int color) {
            this.x = x;
            this.y = y;
            this.r = r;
            this.color = color;
        }
    }


    /**
     * The bitmap is drawn scaled into a width by height box centered on x and y.
     */
    public static class Img {
        public Bitmap bitmap;
        public float x;
        public float y;
        public int width;
        public int height;

        public Img(Bitmap bitmap, float x, float y, int width, int height) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Holds everything onDraw needs for one task. A level below zero also moves the title up to
     * just under the circle.
     */
    public static class TaskHolder {
        public Circle circle;
        public Img logo;
        public int level;// 小于0时不画星星
        public Bitmap starBg;
        public Bitmap starFg;
        public String title;

        public int textColor;
        public float textSize;
        public Typeface typeface;

        public TaskHolder(Circle circle, Img logo, int level, Bitmap starBg, Bitmap starFg, String title,
                          int textColor, float textSize, Typeface typeface) {
            this.circle = circle;
            this.logo = logo;
            this.level = level;
            this.starBg = starBg;
            this.starFg = starFg;
            this.title = title;

            this.textColor = textColor;
            this.textSize = textSize;
            this.typeface = typeface;
        }

    }
}
