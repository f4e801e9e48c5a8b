/*
 * Draws one data series into a LinearLayout with AChartEngine. Chart type 1 gives a line chart,
 * type 2 a pie chart of percentages, and any other type a bar chart. render stores its arguments
 * in fields and derives the arrays and the maximum value. buildChart then reads those fields,
 * configures the renderers, replaces the container's children with the new view and returns it.
 * Because the state lives in instance fields, render must run before buildChart, and each call
 * overwrites the previous chart's settings.
 */
package com.solsadex.ic.util.chart;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartRenderer {
  LinearLayout container;
  Context context ;
  String title;
  String subtitle;
  String axisLabel;
  int chartType;
  ArrayList<String> labels;
  ArrayList<Double> values;
  /**
   * buildChart reads both arrays at the same index, so values must have at least as many entries
   * as labels.
   */
  String[] labelArray;
  Double[] valueArray;
  /**
   * Largest value; the y axis ends 100 above it.
   */
  double maxValue;

  private GraphicalView buildChart() {

    // Create an array of values for series
  XYSeries billAmt = new XYSeries("Bill Amout");
    // Each point's x coordinate is its index, matching the text label added at the same index
    // below.
    for (int i = 0; i < labelArray.length; i++) {
      billAmt.add(i, valueArray[i]);
    }
    XYMultipleSeriesDataset seriesDataset = new XYMultipleSeriesDataset();
    seriesDataset.addSeries(billAmt);
    // The pie branch takes one colour per slice by index, so it handles at most sixteen labels; a
    // seventeenth throws ArrayIndexOutOfBoundsException.
    String colors[] = {"#107A79", "#1ec038", "#ff353a", "#0000ff", "#7b7b70", "#821086", "#000d7d", "#29610e", "#00838b", "#e6e310", "#ff7e76", "#c10927", "#7efdb4", "#f69829", "#94550c", "#c3c065"};
    XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
    seriesRenderer.setDisplayChartValues(true);
    seriesRenderer.setChartValuesTextSize(15f);
    seriesRenderer.setColor(Color.parseColor(colors[0]));
    seriesRenderer.setPointStyle(PointStyle.POINT);
    seriesRenderer.setLineWidth(5f);

    XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
    multipleSeriesRenderer.setBackgroundColor(Color.TRANSPARENT);
    multipleSeriesRenderer.setAxisTitleTextSize(10f);
    multipleSeriesRenderer.setChartTitle(title);
    multipleSeriesRenderer.setChartTitleTextSize(15f);
    // The leading blank lines push the x-axis title down, away from the category labels.
    multipleSeriesRenderer.setXTitle("\n\n" + subtitle);
    multipleSeriesRenderer.setYTitle(axisLabel);
    multipleSeriesRenderer.setZoomButtonsVisible(false);
    multipleSeriesRenderer.setYAxisMin(0.0);
    // For example, a maximum of 840 gives an axis from 0 to 940, which leaves room above the
    // tallest point or bar for its value text.
    multipleSeriesRenderer.setYAxisMax(maxValue+100);
    // Starting just left of 0 keeps the first point or bar off the y axis.
    multipleSeriesRenderer.setXAxisMin(-0.25);
    multipleSeriesRenderer.setYLabels(50);
    multipleSeriesRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
    multipleSeriesRenderer.setPanEnabled(false, false);
    multipleSeriesRenderer.setApplyBackgroundColor(true);
    multipleSeriesRenderer.setLabelsColor(Color.BLACK);
    multipleSeriesRenderer.setXLabelsColor(Color.BLUE);
    multipleSeriesRenderer.setYLabelsColor(0, Color.parseColor(colors[5]));
    multipleSeriesRenderer.setShowLabels(true);
    multipleSeriesRenderer.setLabelsTextSize(100f);

    // Set category labels
    for (int i = 0; i < labelArray.length; i++) {
      multipleSeriesRenderer.addXTextLabel(i, labelArray[i]);

    }

    // The line and bar branches both draw with this renderer; the pie branch builds its own.
    multipleSeriesRenderer.addSeriesRenderer(seriesRenderer);
    GraphicalView chartView = null;
    if (chartType == 1) {
      chartView = ChartFactory.getLineChartView(context, seriesDataset, multipleSeriesRenderer);
    } else if (chartType == 2) {
      // Calculate percentage data for pie chart
      double total = 0;
      for (Double value : valueArray) {
        total += value;
      }
      double[] pctValues = new double[labelArray.length];
      for (int i = 0; i < labelArray.length; i++) {
        // Each share is rounded to one decimal: 1 out of a total of 3 gives 333.33 after scaling,
        // which rounds to 333 and becomes 33.3. A zero total gives NaN, which Math.round turns
        // into 0, so every share is 0.0.
        pctValues[i] = Math.round(((valueArray[i] / total) * 100) * 10) / 10.0d;
      }

      // Generate the pie chart
      CategorySeries series = new CategorySeries("");
      for (int i = 0; i < pctValues.length; i++) {
        series.add(labelArray[i], pctValues[i]);
      }

      DefaultRenderer renderer = new DefaultRenderer();
      for (int i = 0; i < pctValues.length; i++) {
        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(Color.parseColor(colors[i]));
        r.setDisplayChartValues(true);
        r.setChartValuesTextSize(15f);
        renderer.addSeriesRenderer(r);
      }

      // The pie title is fixed and does not use the title argument.
      renderer.setChartTitle("Last 6 months bills");
      renderer.setShowLegend(false);
      renderer.setShowLabels(true);
      renderer.setLabelsColor(Color.BLACK);
      chartView = ChartFactory.getPieChartView(context, series, renderer);
    } else {
      // Bar width is set only in this branch, so line charts are unaffected.
      multipleSeriesRenderer.setBarWidth(25f);
      chartView = ChartFactory.getBarChartView(context, seriesDataset, multipleSeriesRenderer, BarChart.Type.DEFAULT);
    }
    // Clearing first leaves the container holding only the newly built chart.
    container.removeAllViews();
    container.addView(chartView);
    return chartView;
  }

  /**
   * generatedChartData must hold String labels at index 0 and Double values at index 1. Because
   * the lists are raw, a wrong element type shows up here only as an ArrayStoreException or a
   * ClassCastException.
   */
  public GraphicalView render(List<ArrayList> generatedChartData, int chartType, Context context,
                                     LinearLayout container, String title, String subtitle, String axisLabel) {
    this.context = context;
    this.container = container;
    this.title = title;
    this.subtitle = subtitle;
    this.axisLabel = axisLabel;
    this.chartType = chartType;
    labels = generatedChartData.get(0);
    values = generatedChartData.get(1);
    labelArray = labels.toArray(new String[labels.size()]);
    valueArray = values.toArray(new Double[values.size()]);
    // Collections.max throws NoSuchElementException on an empty list, so at least one value is
    // required.
    maxValue = (Double) Collections.max(generatedChartData.get(1));
    return buildChart();
  }
}
