/* STAND-IN for SwipeMenuListView (not served in a registry reached here): one button of a row's menu. */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
  int background;
  int width;
  int icon;
  String title;

  public SwipeMenuItem(Context context) {}

  public void setBackground(int resId) {
    background = resId;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setIcon(int resId) {
    icon = resId;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
