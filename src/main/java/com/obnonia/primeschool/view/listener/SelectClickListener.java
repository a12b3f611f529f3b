package com.obnonia.primeschool.view.listener;

/**
 * showPosition is the selected position, passed back to the implementer.
 */
public interface SelectClickListener {
    /**
     * 查询条件选择
     *
     * @param showPosition 选中的位置
     */
    void selectClickListener(int showPosition);
}
