/*
 * Base adapter for tags in a FlowLayout: it holds the data list and a change listener, and
 * subclasses build each tag's view in getView. notifyDataChanged forwards to the package-private
 * OnDataChangedListener, set through setOnDataChangedListener; replacing the deprecated
 * selected-position set also triggers it. The selection callbacks only log, and isItemEnabled
 * returns false unless overridden.
 */
package com.ixdatia.browser.page.search.flowlayout;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    @Deprecated
    private HashSet<Integer> selectedPositions;
    private List<T> dataList;
    private OnDataChangedListener changeListener;

    public TagAdapter(List<T> datas) {
        selectedPositions = new HashSet<>();
        // The given list is stored by reference, so later changes to it show up here once
        // notifyDataChanged is called.
        dataList = datas;
    }

    @Deprecated
    public TagAdapter(T[] datas) {
        selectedPositions = new HashSet<>();
        // The array is copied into a new ArrayList, so this list can grow or shrink on its own.
        dataList = new ArrayList<>(Arrays.asList(datas));
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        changeListener = listener;
    }

    /**
     * 设置指定位置为选中状态.
     */
    @Deprecated
    public void setSelectedPositions(int... poses) {
        Set<Integer> set = new HashSet<Integer>();
        for (int pos : poses) {
            set.add(pos);
        }

        setSelectedPositions(set);
    }

    /**
     * 设置指定位置为选中状态.
     */
    @Deprecated
    public void setSelectedPositions(Set<Integer> poses) {
        // Replaces rather than merges: a null set leaves nothing selected, and the listener is
        // notified either way.
        selectedPositions.clear();
        if (poses != null) {
            selectedPositions.addAll(poses);
        }
        notifyDataChanged();
    }

    /**
     * 选中TAG的位置信息.
     */
    @Deprecated
    HashSet<Integer> getSelectedPositions() {
        // Returns the live set, not a copy.
        return selectedPositions;
    }

    /**
     * TAG的数目.
     */
    public int getItemCount() {
        // A null list counts as zero tags.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 数据源改变时的通知接口.
     */
    public void notifyDataChanged() {
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * 获取数据.
     */
    public T getItem(int position) {
        return dataList.get(position);
    }


    /**
     * 返回每个TAG的View对象.
     */
    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 选中某个Tag时的回调.
     */
    public void onSelected(int position, View view) {
        Log.d("TagAdapter", "onSelected " + position);
    }

    /**
     * 取消选中某个Tag时的回调.
     */
    public void onUnselected(int position, View view) {
        Log.d("TagAdapter", "unSelected " + position);
    }

    /**
     * 设置某个Tag是否可以被用户选择.
     */
    public boolean isItemEnabled(int position, T t) {
        // False by default; subclasses override it to let a tag be chosen.
        return false;
    }

    interface OnDataChangedListener {
        void onChanged();
    }
}
