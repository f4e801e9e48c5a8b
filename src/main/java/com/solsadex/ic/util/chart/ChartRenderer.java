package com.solsadex.ic.util.chart;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import b.a.a.h;
import b.a.b.d;
import b.a.b.e;
import b.a.b_2;
import b.a.c.c;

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
  String[] labelArray;
  Double[] valueArray;
  double maxValue;

  private b_2 buildChart() {

    // Create an array of values for series
  e billAmt = new e("Bill Amout");
    for (int i = 0; i < labelArray.length; i++) {
      billAmt.a(i, valueArray[i]);
    }
    d seriesDataset = new d();
    seriesDataset.a(billAmt);
    String colors[] = {"#107A79", "#1ec038", "#ff353a", "#0000ff", "#7b7b70", "#821086", "#000d7d", "#29610e", "#00838b", "#e6e310", "#ff7e76", "#c10927", "#7efdb4", "#f69829", "#94550c", "#c3c065"};
    b.a.c.e seriesRenderer = new b.a.c.e();
    seriesRenderer.a(true);
    seriesRenderer.a(15f);
    seriesRenderer.a(Color.parseColor(colors[0]));
    seriesRenderer.a(h.POINT);
    seriesRenderer.b(5f);

    b.a.c.d multipleSeriesRenderer = new b.a.c.d();
    multipleSeriesRenderer.o(Color.TRANSPARENT);
    multipleSeriesRenderer.e(10f);
    multipleSeriesRenderer.a(title);
    multipleSeriesRenderer.a(15f);
    multipleSeriesRenderer.b("\n\n" + subtitle);
    multipleSeriesRenderer.c(axisLabel);
    multipleSeriesRenderer.b(false);
    multipleSeriesRenderer.b(0.0);
    multipleSeriesRenderer.c(maxValue+100);
    multipleSeriesRenderer.a(-0.25);
    multipleSeriesRenderer.c(50);
    multipleSeriesRenderer.q(Color.argb(0, 255, 0, 0));
    multipleSeriesRenderer.a(false, false);
    multipleSeriesRenderer.a(true);
    multipleSeriesRenderer.b(Color.BLACK);
    multipleSeriesRenderer.u(Color.BLUE);
    multipleSeriesRenderer.a(0, Color.parseColor(colors[5]));
    multipleSeriesRenderer.d(true);
    multipleSeriesRenderer.c(100f);

    // Set category labels
    for (int i = 0; i < labelArray.length; i++) {
      multipleSeriesRenderer.a(i, labelArray[i]);

    }

    multipleSeriesRenderer.a(seriesRenderer);
    b_2 chartView = null;
    if (chartType == 1) {
      chartView = b.a.a_2.a(context, seriesDataset, multipleSeriesRenderer);
    } else if (chartType == 2) {
      // Calculate percentage data for pie chart
      double total = 0;
      for (Double value : valueArray) {
        total += value;
      }
      double[] pctValues = new double[labelArray.length];
      for (int i = 0; i < labelArray.length; i++) {
        pctValues[i] = Math.round(((valueArray[i] / total) * 100) * 10) / 10.0d;
      }

      // Generate the pie chart
      b.a.b.a_2 series = new b.a.b.a_2("");
      for (int i = 0; i < pctValues.length; i++) {
        series.a(labelArray[i], pctValues[i]);
      }

      b.a.c.b_2 renderer = new b.a.c.b_2();
      for (int i = 0; i < pctValues.length; i++) {
        c r = new c();
        r.a(Color.parseColor(colors[i]));
        r.a(true);
        r.a(15f);
        renderer.a(r);
      }

      renderer.a("Last 6 months bills");
      renderer.c(false);
      renderer.d(true);
      renderer.b(Color.BLACK);
      chartView = b.a.a_2.a(context, series, renderer);
    } else {
      multipleSeriesRenderer.d(25f);
      chartView = b.a.a_2.a(context, seriesDataset, multipleSeriesRenderer, b.a.a.b_2.a_2.DEFAULT);
    }
    container.removeAllViews();
    container.addView(chartView);
    return chartView;
  }

  public b_2 render(List<ArrayList> generatedChartData, int chartType, Context context,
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
    maxValue = (Double) Collections.max(generatedChartData.get(1));
    b_2 graphicalView = buildChart();
    return graphicalView;
  }
}
