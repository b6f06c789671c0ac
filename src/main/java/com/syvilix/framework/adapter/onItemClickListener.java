/*
 * Callback for item taps and long presses that passes the view and the item's model.
 */
package com.syvilix.framework.adapter;

import android.view.View;

/**
 * 描述: item点击和长按的监听
 */

public interface onItemClickListener<T> {

  void onClick(View view,T model);

  boolean onLongClick(View view,T model);

}
