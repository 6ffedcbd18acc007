/*
 * Serializable payload that carries the recipient user ids, a message template id and the values
 * to fill that template's placeholders.
 */
package com.drarenor.athena.atmc.message.eventbus.event.calendar;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CalendarMessageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> userIdList;

    private String msgTemplateId;

    private String[] msgTemplatePlaceholderValues;
}
