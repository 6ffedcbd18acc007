/*
 * Lombok bean of one submitted action, whose context holds the user, backlog and PTM data.
 */
package com.drarenor.athena.atmc.http.domain.action;

import java.util.Map;
import lombok.Data;

@Data
public class SubmitAction {
    private String actionId;
    private String category;
    private SubmitExecuteContext executeContext;
    private String id;
    private Map serviceId;
    private String title;
}
