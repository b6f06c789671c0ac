/*
 * Base RecyclerView holder whose subclasses look up their views in findViews and fill them from an
 * item of type T in onBindViewHolder.
 */
package com.syvilix.framework.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 描述: 适用于RecycleView 的ViewHolder
 */

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

  public BaseViewHolder(ViewGroup parent,View view) {
    super(view);
    // Runs inside the super constructor, before subclass field initializers, so findViews must not
    // rely on those fields.
    findViews();
  }

  //初始化view
  public abstract void findViews();

  //绑定数据
  public abstract void onBindViewHolder(T data);

  /**
   * 该方法用来判断当前View是否可用
   */
  public boolean enable() {
    return true;
  }

}
