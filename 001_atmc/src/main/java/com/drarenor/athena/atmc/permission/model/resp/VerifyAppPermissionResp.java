package com.drarenor.athena.atmc.permission.model.resp;

import lombok.Data;

@Data
public class VerifyAppPermissionResp {
}
