/*
 * Enum declaring one search type constant, withBK, and no other members.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

public enum  DomainSearchTypeEnum {

    withBK
}
