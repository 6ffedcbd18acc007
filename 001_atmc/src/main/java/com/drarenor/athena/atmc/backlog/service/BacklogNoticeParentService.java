/*
 * Gives notice services one shared helper. When a non-blank proxy token is passed in, it fills the
 * performer's proxy token with a virtual identity token for the tenant of the user in
 * AppAuthContextHolder.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通知服务公共父类，为代理人设置虚拟身份token
 */
@Service
public class BacklogNoticeParentService{

    @Autowired
    private TenantTokenService tenantTokenService;

    /**
     * 代理人token
     * @param backlogPerformer
     * @param proxyToken
     */
    public void setProxyToken(BacklogPerformer backlogPerformer,String proxyToken){
        // 代理人字段，需要设置虚拟身份token
        if(StringUtils.isBlank(proxyToken)){
            // A null, empty or whitespace-only token means no proxy is acting, so the performer is
            // left unchanged; a non-blank token is only a switch and is never stored itself.
            return;
        }
        backlogPerformer.setProxyToken(tenantTokenService.queryVirtualToken(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId()));
    }
}
