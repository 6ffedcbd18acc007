/*
 * Stores a selected personnel structure with its user and tenant ids, timestamps and a JSON
 * payload; Lombok adds getters and setters.
 */
package com.drarenor.athena.atmc.project.model;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;
import net.sf.json.JSONObject;

/**
 * 已选择的人员结构
 */
@Getter
@Setter
public class SelectedPersonnelStructureDTO {
    private Long uniqueId;

    private String userId;

    private String tenantId;

    /**
     * 人员结构id
     */
    private String personnelStructureId;

    /**
     * 建立日期
     */
    protected LocalDateTime createDate;

    /**
     * 最后异动日期
     */
    protected LocalDateTime updateDate;

    /**
     * Free-form payload held as a json-lib JSONObject.
     */
    private JSONObject data;
}
