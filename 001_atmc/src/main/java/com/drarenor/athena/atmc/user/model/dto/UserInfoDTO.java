package com.drarenor.athena.atmc.user.model.dto;

import lombok.Data;

@Data
public class UserInfoDTO {
}
