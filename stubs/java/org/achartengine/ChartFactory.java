/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): makes a GraphicalView that holds the data and settings it was given. */
package org.achartengine;

import android.content.Context;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {
  private ChartFactory() {}

  public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
      XYMultipleSeriesRenderer renderer) {
    return new GraphicalView(context, "line", dataset, renderer);
  }

  public static GraphicalView getPieChartView(Context context, CategorySeries dataset,
      DefaultRenderer renderer) {
    return new GraphicalView(context, "pie", dataset, renderer);
  }

  public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
      XYMultipleSeriesRenderer renderer, BarChart.Type type) {
    return new GraphicalView(context, "bar " + type, dataset, renderer);
  }
}
