/*
 * Declares a single email type constant, taskEmail, with no attached data.
 */
package com.drarenor.athena.atmc.email.domain;

public enum EmailTypeEnum {
    taskEmail
}
