/*
 * Draws a polyline as a chain of cubic Bézier segments. drawListPolyline walks a flat x,y list one
 * point at a time. For each vertex, interpolate places the first control point between the
 * previous and current vertex and the segment end between the current and next vertex. The vertex
 * itself is the second control point. fraction sets those distances, and complement must equal 1 -
 * fraction.
 */
package com.ralvivan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * 该类描述了三次贝塞尔曲线绘制的函数
 */
public class CubicCurveRenderer extends com.ralvivan.CurveRendererBase {

    /**
     * 三次贝塞尔类型名称
     */
    public static final String TYPE_NAME = "Cubic";

    //贝塞尔函数中间变量设计
    private com.ralvivan.ChartArgs controlPoint1 = new com.ralvivan.ChartArgs();
    /**
     * Scratch points that are rewritten on each segment, so drawing allocates no point objects.
     */
    private com.ralvivan.ChartArgs controlPoint2 = new com.ralvivan.ChartArgs();
    private com.ralvivan.ChartArgs endPoint = new com.ralvivan.ChartArgs();

    //贝塞尔函数参数设计
    private float fraction = 0.33f;

    /**
     * Set from the default fraction at initialization, which gives 0.67.
     */
    private float complement = 1f - fraction;

    /**
     * 使用默认贝塞尔系数初始化
     */
    public CubicCurveRenderer() {
    }

    /**
     * 执行初始化操作
     *
     * @param chartDataset 数据集
     * @param renderer     折线图绘制器件
     * @param fraction     贝塞尔的系数
     */
    public CubicCurveRenderer(com.ralvivan.ChartDataset chartDataset, com.ralvivan.ChartRenderer renderer, float fraction) {
        super(chartDataset, renderer);
        this.fraction = fraction;
        // Kept in step with fraction, because the field initializer used 0.33.
        this.complement = 1f - fraction;
    }

    /**
     * 执行三次贝塞尔绘制
     * 绘制原理:采用0和2坐标点为一组,进行小范围曲线绘制
     *
     * @param canvas       画布
     * @param points       所有坐标点集合,从0到相邻的四个点,组成一条三次贝塞尔曲线进行绘制
     *                     平滑度由贝塞尔函数来调整
     * @param paint        画笔
     * @param loopBackLine true 表示图形是闭环,
     *                     false 则不是
     */
    @Override
    protected void drawListPolyline(Canvas canvas, List<Float> points, Paint paint, boolean loopBackLine) {
        Path path = new Path();
        // The list holds x at even indexes and y at odd indexes, and needs at least one pair.
        path.moveTo(points.get(0), points.get(1));

        int valueCount = points.size();

        //判断是否需要绘制闭环
        int limit;
        if (loopBackLine) {
            // The last two points stay out of the curve and are joined by straight lines below.
            limit = valueCount - 4;
        } else {
            limit = valueCount;
        }

        //起点位置
        int startX;

        //下一个点位置
        int endX;
        endX = 0;
        // Example with [0,0, 30,0, 60,30] and no loop: limit is 6. At i=0 the controls are about
        // (20.1,0) and (30,0), and the end is (39.9,9.9). At i=2 the end index clamps to 4, so the
        // curve reaches (60,30). At i=4 every index clamps to 4, giving a zero-length segment.
        for (int i = 0; i < limit; i = startX + 2) {

            //计算本次绘制使用的坐标位置

            //起点在数组中的下标
            startX = i;

            //中心点坐标,就是当前顶点位置在数组中的下标
            int centerX = startX + 2;

            //下一个顶点位置在数组中的下标
            endX = centerX + 2;

            //不存在第三个点坐标时,退回到起点
            if (centerX >= limit)
                centerX = startX;

            //不存在第四个点坐标时,退回到中心点
            if (endX >= limit)
                endX = centerX;

            //计算三次贝塞尔需要的控制点1,位于起点和中心点之间
            interpolate(points, controlPoint1, startX, centerX, complement);

            //设置控制点2为当前点
            controlPoint2.setX(points.get(centerX));
            controlPoint2.setY(points.get(centerX + 1));

            //计算中心点和下一个点之间的插值点,作为绘制的终点
            interpolate(points, endPoint, centerX, endX, fraction);

            // Each segment starts where the previous one ended, or at the first point for the
            // first segment.
            path.cubicTo(
                    controlPoint1.getX(),
                    controlPoint1.getY(),
                    controlPoint2.getX(),
                    controlPoint2.getY(),
                    endPoint.getX(),
                    endPoint.getY());
        }

        //执行闭环
        if (loopBackLine) {

            for (int i = limit; i < limit + 4; i += 2) {
                path.lineTo(points.get(i), points.get(i + 1));
            }

            path.lineTo(points.get(0), points.get(1));
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 计算三次贝塞尔的变量
     *
     * @param points     所有坐标点集合,从0开始,以后每两个坐标,则是一个点
     * @param coordinate 表示返回来的坐标
     * @param startDot   表示第一个点的数组下标
     * @param endDot     表示第二个点的数组下标
     * @param offset     偏移量
     */
    private void interpolate(List<Float> points,
                             com.ralvivan.ChartArgs coordinate,
                             int startDot,
                             int endDot,
                             float offset) {

        float startXLine = points.get(startDot);
        float startYLine = points.get(startDot + 1);

        float endXLine = points.get(endDot);
        float endYLine = points.get(endDot + 1);

        // Offset 0 gives the first point and 1 gives the second; from x 30 to 60 with 0.33 this
        // gives 39.9.
        coordinate.setX(startXLine + (endXLine - startXLine) * offset);
        coordinate.setY(startYLine + (endYLine - startYLine) * offset);
    }

    @Override
    public String getName() {
        return TYPE_NAME;
    }
}
