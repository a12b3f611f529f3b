/*
 * Hands out five separate EventBus instances, each created on first request and reused afterwards.
 * An event posted on one bus reaches only the subscribers registered on that same bus, not those
 * on any other bus or on EventBus.getDefault.
 */
package com.obnonia.primeschool.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {
    private static EventBus loginBus;
    private static EventBus creditBus;
    private static EventBus audioDownBus;
    private static EventBus avatarChangeBus;
    private static EventBus vipChangeBus;


    public static EventBus getLoginBus() {
        if (loginBus == null) {
            loginBus = new EventBus();
        }
        return loginBus;
    }
    public static EventBus getCreditBus() {
        if (creditBus == null) {
            creditBus = new EventBus();
        }
        return creditBus;
    }
    public static EventBus getAudioDownBus() {
        if (audioDownBus == null) {
            audioDownBus = new EventBus();
        }
        return audioDownBus;
    }

    public static EventBus getAvatarChangeBus() {
        if (avatarChangeBus == null) {
            avatarChangeBus = new EventBus();
        }
        return avatarChangeBus;
    }
    public static EventBus getVipChangeBus() {
        if (vipChangeBus == null) {
            vipChangeBus = new EventBus();
        }
        return vipChangeBus;
    }
}
