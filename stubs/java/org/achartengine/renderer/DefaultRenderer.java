/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): how a chart looks, kept as settings. */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Setters only record values in a settings map with no getters, unlike AChartEngine's renderer,
 * whose typed fields are read back by getters.
 */
public class DefaultRenderer {
  public final Map<String, Object> settings = new HashMap<>();
  public final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();

  public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
    seriesRenderers.add(renderer);
  }

  public void setChartTitle(String title) {
    settings.put("chartTitle", title);
  }

  public void setChartTitleTextSize(float size) {
    settings.put("chartTitleTextSize", size);
  }

  public void setApplyBackgroundColor(boolean apply) {
    settings.put("applyBackgroundColor", apply);
  }

  public void setBackgroundColor(int color) {
    settings.put("backgroundColor", color);
  }

  public void setLabelsColor(int color) {
    settings.put("labelsColor", color);
  }

  public void setLabelsTextSize(float size) {
    settings.put("labelsTextSize", size);
  }

  public void setShowLabels(boolean show) {
    settings.put("showLabels", show);
  }

  public void setShowLegend(boolean show) {
    settings.put("showLegend", show);
  }

  public void setZoomButtonsVisible(boolean visible) {
    settings.put("zoomButtonsVisible", visible);
  }
}
