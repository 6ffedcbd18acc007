package com.drarenor.athena.atmc.common.bk.domain;

import lombok.Data;

/**
 * A card whose data differs from other cards with the same business key (a row of bk_task_activity): differentData
 * holds the fields (JSON object) the card is to take over.
 */
@Data
public class DifferentDataDTO {
    private Long id;
    private String tenantId;
    private Long cardId;
    private String bk;
    private String differentData;
    private String entityName;
    private String optType;
}
