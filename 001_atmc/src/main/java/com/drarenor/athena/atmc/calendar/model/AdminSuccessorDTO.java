package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

/**
 * return 繼任管理員DTO
 */
@Data
public class AdminSuccessorDTO {

    /**
     * 管理員ID
     */
    private String adminSuccessor;


}
