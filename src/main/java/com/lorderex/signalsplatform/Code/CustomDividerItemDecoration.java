/*
 * Draws a horizontal divider drawable under each visible RecyclerView child, spanning the list's
 * width inside its left and right padding. The divider is either the theme's listDivider or a
 * given drawable resource, and with skipLast the adapter's final item gets none.
 */
package com.lorderex.signalsplatform.Code;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * The one attribute read by the one-argument constructor; index 0 there refers to it.
   */
  private static final int[] ATTRS = new int[]{
          android.R.attr.listDivider
  };

  private Drawable mDivider;
  private boolean mSkipLast = false;

  public CustomDividerItemDecoration(Context context) {
    final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
    mDivider = styledAttributes.getDrawable(0);
    styledAttributes.recycle();
  }

  public CustomDividerItemDecoration(Context context, int resId, boolean skipLast) {
    mDivider = ContextCompat.getDrawable(context, resId);
    mSkipLast = skipLast;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      int newPos = parent.getChildAdapterPosition(child);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The divider starts at the child's bottom edge plus its bottom margin and is as tall as the
      // drawable's intrinsic height.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + mDivider.getIntrinsicHeight();
      mDivider.setBounds(left, top, right, bottom);
      // Skips only when skipLast is set and this child is the adapter's last item, for example
      // position 9 of 10 items.
      if (!mSkipLast || state.getItemCount() != (newPos + 1)) {
        mDivider.draw(c);
      }
    }
  }
}
