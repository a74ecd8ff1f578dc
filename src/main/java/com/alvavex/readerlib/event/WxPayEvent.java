/*
 * Event holding a payment result; the no-argument form leaves payResult false.
 */
package com.alvavex.readerlib.event;

public class WxPayEvent {
    public boolean payResult;

    public WxPayEvent() {
    }

    public WxPayEvent(boolean result) {
        payResult = result;
    }
}
