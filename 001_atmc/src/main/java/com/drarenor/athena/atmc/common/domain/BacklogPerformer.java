/*
 * A Lombok data holder that pairs a backlog id with its performer, comment and proxy token.
 */
package com.drarenor.athena.atmc.common.domain;

import lombok.Data;

@Data
public class BacklogPerformer {
    private Long backlogId;
    private String comment;
    private String performerId;
    private String proxyToken;
}
