/*
 * The four kinds of change an event can report: add, edit, close or delete.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

/**
 * 事件的操作类型
 */
public enum OperatorType {
    ADD,
    EDIT,
    CLOSE,
    DELETE
}
