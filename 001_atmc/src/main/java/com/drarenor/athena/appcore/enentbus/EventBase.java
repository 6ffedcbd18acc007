package com.drarenor.athena.appcore.enentbus;

import lombok.Getter;

/**
 * An event on the event bus: the operation it stands for and its content.
 */
@Getter
public class EventBase<T> {
    private final String operatorType;
    private final T content;

    public EventBase(String operatorType, T content) {
        this.operatorType = operatorType;
        this.content = content;
    }
}
