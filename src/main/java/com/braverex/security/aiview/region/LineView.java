package com.braverex.security.aiview.region;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

/**
 * Draws polygons in camera coordinates and scales them to the view's size. multiPoints holds every
 * polygon as a list of [x, y]. points is the polygon being edited and must always be the last
 * entry in multiPoints.
 */
public class LineView extends View {
    // Phần Global
    // miền được vẽ của camera
    // Điểm liên tiếp
    private Vector<Vector<Integer>> points;
    // point chứa toạ độ x,y
    private Vector<Integer> pointA;
    private Vector<Integer> pointB;
    // Điểm cuối cùng
    private Vector<Integer> finalPoint;
    // list chứa point
    private Vector<Vector<Vector<Integer>>> multiPoints;
    // Tọa độ cũ, mới của điểm chạm lên màn hình
    private float oldX = -1, oldY = -1;
    // Paint
    private Paint pointPaint;
    private Paint paint;

    /**
     * Touch positions are divided by the view/camera ratio. For example, with a 960 px wide view
     * the scale is 0.5, so a touch at x = 300 is stored as x = 600.
     */
    private int cameraWidth = 1920;
    private int cameraHeight = 1080;

    public LineView(Context context) {
        super(context);
        paint = new Paint();
        pointPaint = new Paint();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        pointPaint = new Paint();
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        pointPaint = new Paint();
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        pointPaint = new Paint();
    }

    public Vector<Vector<Vector<Integer>>> getMultiPoints() {
        return multiPoints;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ở emulator hàm này có thể được gọi hai lần cho cùng một điểm chạm
        // nên sau mỗi lần click ta lưu toạ độ vào oldX, oldY và lần sau thì kiểm tra xem 2 toạ độ cũ - mới có giống nhau không
        if (oldX == event.getX() && oldY == event.getY()) {
            return false;
        }
        // setData() or init() must run first. Before that, touches are ignored.
        if (points == null) {
            Log.e("AAAA", "Need init object: ");
            return false;
        }
        // Đổi toạ độ cảm ứng sang toạ độ của camera
        Vector<Integer> point = new Vector<>(2);
        // Coordinates are truncated to int both before and after scaling.
        point.add((int) (((int) event.getX()) / getScaleWidth()));
        point.add((int) (((int) event.getY()) / getScaleHeight()));
        points.add(point);
        finalPoint = point;

        // Lưu lại oldX và oldY
        oldX = event.getX();
        oldY = event.getY();

        Log.e("AAAA", "Width: " + getScaleWidth() + "Height: " + getScaleHeight());
        Log.e("AAAA", "multiPoints: " + multiPoints.toString());
        draw();
        return super.onTouchEvent(event);
    }

    public Vector<Integer> getPoint() {
        return finalPoint;
    }

    /**
     * A null argument is ignored. Otherwise the caller's vector itself gets a new empty polygon
     * appended and becomes the one being edited.
     */
    public void setData(Vector<Vector<Vector<Integer>>> data) {
        if (data == null) {
            return;
        }
        multiPoints = data;
        points = new Vector<>();
        multiPoints.add(points);
        draw();
    }

    public void draw() {
        invalidate(); // Gọi lại onDraw
        requestLayout();
    }

    /**
     * A polygon with 2 points or fewer is cleared and kept for reuse. Only one with at least 3
     * points is kept, and a new empty polygon is started after it.
     */
    public void addNew() {
        if (points.size()<=2){
            points.clear();
        }else {
            points = new Vector<>();
            multiPoints.add(points);
        }

        draw();
    }

    /**
     * Undo works only within the current polygon. Once it is empty, finalPoint still holds the
     * last removed point.
     */
    public void undo() {
        if(points.size()==0){
            return;
        }
        points.remove(points.size()-1);
        if (points.size()>0){
            finalPoint = points.get(points.size()-1);
        }
        draw();
    }

    /**
     * Does nothing if data already exists, so it never resets an existing set of polygons.
     */
    public void init() {
        if (multiPoints == null) {
            points = new Vector<>();

            multiPoints = new Vector<>();
            multiPoints.add(points);
        }
    }

    public float getScaleWidth() {
        return (float) getMeasuredWidth() / (float) cameraWidth;
    }

    public float getScaleHeight() {
        return (float) getMeasuredHeight() / (float) cameraHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.RED); // đổi màu vẽ
        paint.setStrokeWidth(10); // đổi độ dày nét vẽ
        pointPaint.setColor(Color.RED); // đổi màu vẽ
        pointPaint.setStrokeWidth(30); // đổi độ dày nét vẽ
        if (multiPoints != null) {
            for (int i = 0; i < multiPoints.size(); i++) {
                // This loop reassigns points to each polygon in turn and ends on the last one.
                // That keeps touches going to the last polygon only while the polygon being edited
                // is last in multiPoints.
                points = multiPoints.get(i);
                if (points == null) {
                    continue;
                }

                for (int j = 0; j < points.size(); j++) {
                    if (j < points.size() - 1) {
                        pointA = points.get(j);
                        pointB = points.get(j + 1);
                        canvas.drawLine(pointA.get(0) * getScaleWidth(), pointA.get(1) * getScaleHeight(),
                                pointB.get(0) * getScaleWidth(), pointB.get(1) * getScaleHeight(), paint);
                    } else {
                        // Với đường cuối cùng thì chỉ vẽ điểm đầu tiên và điểm cuối
                        if (i == multiPoints.size() - 1) {
                            pointA = points.get(j);
                            pointB = points.get(0);
                            canvas.drawPoint(pointB.get(0) * getScaleWidth(), pointB.get(1) * getScaleHeight(), pointPaint);
                            canvas.drawPoint(pointA.get(0) * getScaleWidth(), pointA.get(1) * getScaleHeight(), pointPaint);
                        } else {// Còn với các đường ở trên thì vẽ đường nối điểm cuối và điểm đầu tiên
                            pointA = points.get(j);
                            pointB = points.get(0);
                            canvas.drawLine(pointA.get(0) * getScaleWidth(), pointA.get(1) * getScaleHeight(),
                                    pointB.get(0) * getScaleWidth(), pointB.get(1) * getScaleHeight(), paint);
                        }
                    }
                }
            }
        }
        super.onDraw(canvas);
    }

}
