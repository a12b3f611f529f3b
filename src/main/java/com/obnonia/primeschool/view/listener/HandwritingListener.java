package com.obnonia.primeschool.view.listener;

/**
 * Single callback; implementers get onMiaoHongEnd with no arguments and no result.
 */
public interface HandwritingListener {
    //妙鸿回调
    void onMiaoHongEnd();
}
