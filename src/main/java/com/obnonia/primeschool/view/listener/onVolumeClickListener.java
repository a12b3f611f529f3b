package com.obnonia.primeschool.view.listener;

/**
 * Single callback that passes a volume value as an int.
 */
public interface onVolumeClickListener {
    void onVolumeClick(int volume);
}
