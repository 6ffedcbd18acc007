/*
 * Request body for the eligible-user lookup: an optional app code plus a map of EOC filters that
 * UserInfoService passes straight to EocService.
 */
package com.drarenor.athena.atmc.user.model.req;

import java.util.Map;

import lombok.Data;

@Data
public class GetEligibleUserReq {
    /**
     * 应用标识, 取IAM应用目录code
     */
    private String appCode;

    /**
     * EOC参数, 多个灵活组合查询: tenantSid,eocCompanyId,eocSiteId
     */
    private Map<String, Object> eocParams;
}
