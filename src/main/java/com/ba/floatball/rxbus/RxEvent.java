package com.ba.floatball.rxbus;

/**
 * A bus event: what names it, obj carries its values.
 */
public class RxEvent {

    public int what;
    public String msg;
    public Object[] obj;

    public RxEvent(int what, String msg, Object... obj) {
        this.what = what;
        this.msg = msg;
        this.obj = obj;
    }
}
