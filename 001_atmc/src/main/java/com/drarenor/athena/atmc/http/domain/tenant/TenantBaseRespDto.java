package com.drarenor.athena.atmc.http.domain.tenant;

import lombok.Data;

@Data
public class TenantBaseRespDto {
}
