/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): a plain View that keeps the chart's kind, data and renderer; it draws nothing. */
package org.achartengine;

import android.content.Context;
import android.view.View;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
  public final String chartType;
  public final Object dataset;
  public final DefaultRenderer renderer;

  GraphicalView(Context context, String chartType, Object dataset, DefaultRenderer renderer) {
    super(context);
    this.chartType = chartType;
    this.dataset = dataset;
    this.renderer = renderer;
  }
}
