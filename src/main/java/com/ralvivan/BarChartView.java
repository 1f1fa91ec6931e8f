/*
 * Hosts a bar chart inside a caller-supplied LinearLayout. showBarChart builds a one-series
 * dataset and a renderer with fixed styling, then replaces whatever the container held with the
 * new chart view. updateBar adds points to that same series and redraws. updateBar uses the
 * dataset, series and chart view that showBarChart creates, so showBarChart must run first.
 */
package com.ralvivan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BarChartView {
	// 定义容纳曲线的视图容器
    public LinearLayout container;  
    // 定义绘制曲线视图
    private ChartView chartView;  
 	    
    // 定义数据集实例
    private ChartDataset dataset;    
    
    // 定义数据实例
    private ChartSeries series; 
    
    // 定义渲染器集实例
    private ChartRenderer renderer;    
    
    SeriesLabels labels;
        
    public Context context;
	
	public BarChartView(Context context, LinearLayout layout){  
	    this.context = context;  
	    this.container = layout;  
	}
	
	// 绘制柱形图方法
	public void  showBarChart(double xMin, double xMax, double yMin, double yMax, String unit)
    {
		// 根据单位固定Y轴的最大值
		if("Mbps".equals(unit)){
			// The caller's yMax applies only when the unit is neither "Mbps" nor "KB/s"; for
			// "KB/s" the cap works out to 85*1024 = 87040.
			yMax = 1000;
		}else if("KB/s".equals(unit)){
			yMax = 85*1024;
		}
		
		// 创建数据集实例
		dataset = new ChartDataset();  
						
		// 创建数据实例
		series = new ChartSeries("");  
		// Seeds the series with the point (0, 0), so the chart has data before the first updateBar
		// call.
		series.add(0, 0);
		
		labels = new SeriesLabels();
		
		// 将数据添加到数据集
		dataset.add(series);  
		
		// 创建绘制器集实例
		renderer = new ChartRenderer();  			
	
		renderer.addSeriesLabels(labels);
		
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		renderer.setMargins(new int[] { 1, 30, 25, 1});
		renderer.setLineWidth(2);
		
		renderer.setBarSpacing(1);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		
		renderer.setYAxisMin(yMin);

		renderer.setYAxisMax(yMax);
		
	    renderer.setXAxisStep(30.0);  
		renderer.setPanEnabled(true, false);
		renderer.setXAxisColor(Color.argb(200, 255, 0, 0));
		renderer.setYAxisColor(0, Color.argb(200, 255, 0, 0));
		// The cast truncates toward zero: an xMax of 60.9 gives a label limit of 60.
		renderer.setXLabelLimit((int)(xMax));
		renderer.setLabelsColor(Color.argb(200, 255, 0, 0));
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);

		renderer.setShowGrid(true);
					
		renderer.setXLabelCount(20);
		renderer.setLabelSize(1);
		renderer.setYTitle(unit);
		renderer.setXTitle("s");
		renderer.setAxisTitleColor(Color.RED);
		
		// 创建图表视图
		chartView = ChartView.create(context, dataset,
		        renderer, new String[]{"Bar"});  
		
		// 移到当前视图前，清空容器中的其他内容
		container.removeAllViews();      		
		
		// 将图标视图添加到容器中
		container.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  
				ViewGroup.LayoutParams.FILL_PARENT));
		
    }
	
	public void updateBar(int x, double y){
			
			
		  // The series is taken out of the dataset, given the new point and then added back, so
		  // the dataset holds it once after each call.
		  dataset.remove(series);  
		  series.add(x, y);  
	      dataset.add(series);  
	      
	      
	    // Requests a redraw so the added point shows up.
	    chartView.invalidate();
	    
	    
	}
}
