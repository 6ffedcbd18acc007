package com.drarenor.athena.atmc.permission.model.req;

import lombok.Data;

@Data
public class ExtVerifyAppPermissionReq {
}
