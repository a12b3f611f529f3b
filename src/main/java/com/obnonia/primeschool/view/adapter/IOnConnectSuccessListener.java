/*
 * Callback type with one no-argument close() method for callers to implement.
 */
package com.obnonia.primeschool.view.adapter;

public interface IOnConnectSuccessListener {

    void  close();
}
