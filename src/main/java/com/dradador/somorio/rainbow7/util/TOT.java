/*
 * Per-task switches for tagged logging: LOG.log(TOT, ...) uses a constant's name as the log tag
 * and prints only when its act is true, and every constant shown has act set to true.
 */
package com.dradador.somorio.rainbow7.util;

/**
 * TOT = TODO_TASK type: per-task switches for tagged logging.
 */
public enum TOT {
    TD_20161227_BULB_DEL(true, "disconnect at removed time from mydeivce...list"),

    TD_MONITOR_ADDR(true, "this is for monitor for the address of static instance object"),
    TD_SYNKBTN(true, "need to sync view."),

    TD_TRYCONN(true, "find shker after disconnect..."),
    TD_ALARMDEL(true, "task for work display depend on system am/pm settings"),
    TD_AMPM(true, "task for work display depend on system am/pm settings"),
    TD_MUSICLIST(true, "201609musiclist"),
    TD_WEATHER(true, "201609_WEATHER"),
    TD_LOCATION(true, "201609_LOCATION"),

    TODO_TASK_ALL(true, "ILUV");


    /**
     * Final, so a task's switch is fixed in its declaration.
     */
    public final boolean act;
    public String todo;

    TOT(boolean act, String todo) {
        this.act = act;
        this.todo = todo;
    }
}
