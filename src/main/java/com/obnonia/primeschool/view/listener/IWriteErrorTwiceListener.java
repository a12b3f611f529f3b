package com.obnonia.primeschool.view.listener;

/**
 * Single callback, onWriteErrorTwice, taking no arguments and returning nothing.
 */
public interface IWriteErrorTwiceListener {
    void onWriteErrorTwice();
}
