/*
 * Holds event, stat and task name strings and declares no accessors.
 */
package com.syrerix.videobilibiliplayer.model;

public class UnlockEvent {
    private String eventName;

    private String statName;

    private String taskName;

    public UnlockEvent() {
    }
}
