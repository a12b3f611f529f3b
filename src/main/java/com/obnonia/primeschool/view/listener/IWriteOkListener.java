package com.obnonia.primeschool.view.listener;

/**
 * Handwriting outcome callbacks; TxhanziRightPage calls onWriteOk, and onWriteError with the wrong
 * type.
 */
public interface IWriteOkListener {
    void onWriteOk();

    void onWriteCompeted();
    
    void onWriteError(int type);
}
