/*
 * Declares the three handlers an application expiry change is routed to: entering the expiry
 * period, a renewal that lifts it, and entering the clean-up period. All three take the same
 * change DTO.
 */
package com.drarenor.athena.atmc.mq.service;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppExpireChangeComponentDTO;

public interface AppExpireChangeService {

    /**
     * 处理应用进入过期期
     * @param appExpireChangeProjectComponent 应用过期变更信息DTO
     */
    void handleAppExpire(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent);

    /**
     * 处理应用续订，解除过期期
     * @param appExpireChangeProjectComponent 应用过期变更信息DTO
     */
    void handleAppRenew(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent);

    /**
     * 处理应用进入清除期
     * @param appExpireChangeProjectComponent 应用过期变更信息DTO
     */
    void handleAppClean(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent);
}
