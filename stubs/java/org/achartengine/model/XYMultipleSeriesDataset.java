/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): the series of an XY chart. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
  public final List<XYSeries> series = new ArrayList<>();

  public void addSeries(XYSeries s) {
    series.add(s);
  }
}
