package com.drarenor.athena.atmc.index.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.index.data.resp.IndexDealResp;

/**
 * Red-dot state is kept per tenant and user. A click records a time that later queries compare
 * against.
 */
public interface DealService {

    /**
     * 我的处办项数据
     * @param user
     * @param clientId
     * @return
     */
    IndexDealResp hoverList(AuthoredUser user, String clientId);

    /**
     * 小红点查询
     * @param user
     * @param clientId
     * @return
     */
    boolean redDotQuery(AuthoredUser user, String clientId);

    /**
     * 小红点点击
     * @param user
     * @param clientId
     * @return
     */
    int redDotClick(AuthoredUser user, String clientId);
}
