package com.drarenor.athena.atmc.user.model.dto;

import lombok.Data;

/**
 * A user eligible for an app: id and name as EOC lists them.
 */
@Data
public class UserInfoDTO {
    private String userId;
    private String userName;
}
