/*
 * Declares the identity checks run before a backlog work item is submitted, with separate PTM and
 * PTM project-task variants, plus a test of whether the given user may act for the actual
 * performer identified by targetUserId.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

public interface BacklogAuthorityService {

    /**
     * 校验当前操作者身份
     */
    void validateSubmitIdentity(AuthoredUser authoredUser, Long workitemId);

    /**
     * 校验PTM当前操作者身份
     */
    void validatePtmSubmitIdentity(AuthoredUser authoredUser, Long workitemId);

    /**
     * 该参数用户是否为目标代理人
     * @param authoredUser
     * @param targetUserId 实际完成人
     */
    boolean isProxy(AuthoredUser authoredUser , String targetUserId);

    /**
     * 项目任务单独的校验方式
     * @param authoredUser
     * @param workitemId
     */
    void validatePtmProjectSubmitIdentity(AuthoredUser authoredUser, Long workitemId);
}
