/*
 * STAND-IN for SwipeMenuListView (not served in a registry reached here): a ListView whose rows each carry
 * the menu its SwipeMenuCreator makes, hidden until the row is swiped to the left; a tap on a menu button
 * reaches the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

  public interface OnMenuItemClickListener {
    boolean onMenuItemClick(int position, SwipeMenu menu, int index);
  }

  private SwipeMenuCreator creator;
  private OnMenuItemClickListener listener;
  private float downX;
  private int downPosition = INVALID_POSITION;

  public SwipeMenuListView(Context context) {
    super(context);
  }

  public SwipeMenuListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMenuCreator(SwipeMenuCreator creator) {
    this.creator = creator;
  }

  public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      downX = ev.getX();
      downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
    } else if (ev.getAction() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
        && downX - ev.getX() > getWidth() / 4f) {
      // The menu appears all at once when the finger lifts after moving left by more than a
      // quarter of the width, while in the library the row follows the finger.
      openMenu(downPosition);
      return true;
    }
    return super.onTouchEvent(ev);
  }

  /** Shows the menu of the row at position (what a left swipe does). */
  public void openMenu(int position) {
    View row = getChildAt(position - getFirstVisiblePosition());
    if (row instanceof LinearLayout) {
      ((LinearLayout) row).getChildAt(1).setVisibility(VISIBLE);
    }
  }

  private class MenuAdapter extends BaseAdapter {
    private final ListAdapter inner;

    MenuAdapter(ListAdapter inner) {
      this.inner = inner;
    }

    @Override
    public int getCount() {
      return inner.getCount();
    }

    @Override
    public Object getItem(int position) {
      return inner.getItem(position);
    }

    @Override
    public long getItemId(int position) {
      return inner.getItemId(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
      super.registerDataSetObserver(observer);
      inner.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
      super.unregisterDataSetObserver(observer);
      inner.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      Context context = parent.getContext();
      LinearLayout row = new LinearLayout(context);
      row.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
      // convertView is never reused, so each call builds a new row and menu, unlike the library,
      // which reuses the row it is given.
      row.addView(inner.getView(position, null, row),
          new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      LinearLayout buttons = new LinearLayout(context);
      buttons.setVisibility(GONE);
      final SwipeMenu menu = new SwipeMenu(context);
      if (creator != null) {
        creator.create(menu);
      }
      for (int i = 0; i < menu.items.size(); i++) {
        SwipeMenuItem item = menu.items.get(i);
        ImageView button = new ImageView(context);
        button.setBackgroundResource(item.background);
        button.setImageResource(item.icon);
        button.setContentDescription(item.title);
        final int index = i;
        button.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (listener != null) {
              // The listener's boolean result is ignored, so the buttons stay shown after a tap;
              // the library closes the menu when the listener returns false.
              listener.onMenuItemClick(position, menu, index);
            }
          }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
      }
      row.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
      return row;
    }
  }
}
