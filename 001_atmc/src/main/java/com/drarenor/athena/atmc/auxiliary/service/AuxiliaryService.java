package com.drarenor.athena.atmc.auxiliary.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.util.List;

public interface AuxiliaryService {

    /**
     * 自动填充自动处理人
     * 1.辅助名单
     * 2.特别协助人名单
     * @param activityEvent
     * @param appendixType
     * @param user
     * @return
     */
    List<BpmActivityWorkitem> dealAuxiliary(ActivityEventDTO activityEvent, WorkitemAppendixType appendixType,AuthoredUser user);

    /**
     * 查询特别协助人列表
     * @param tmActivityId   Tm活动Id
     * @param tenantId 租户Id
     * @param assistantName  特别协助人名称
     * @return
     */
    List<TmUserResponseDto> getAssistantList(String tmActivityId, String tenantId, String assistantName);

    /**
     * 判断企业用户和客户Id是否存在辅助名单中
     * @param tenantId
     * @param custId
     * @return
     */
    boolean isExistInNameList(String tenantId, String custId);
}
