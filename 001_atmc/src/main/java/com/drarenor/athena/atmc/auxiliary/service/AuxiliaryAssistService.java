package com.drarenor.athena.atmc.auxiliary.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryAssistDto;

import java.util.List;

public interface AuxiliaryAssistService {

    /**
     * 增加特别协助人
     * @param auxiliaryAssistDto
     * @return
     */
    int addAssist(AuxiliaryAssistDto auxiliaryAssistDto);

    /**
     * 根据活动Id、租户Id及可选的协助人Id删除数据
     * @param tmActivityId
     * @param assistId
     * @param tenantId
     * @return
     */
    int deleteByActivityId(String tmActivityId, String assistId, String tenantId);

    /**
     * 根据传入条件判断特别协助人数据是否已经存在
     * @param tmActivityId
     * @param assistId
     * @param tenantId
     * @param bpmActivityOid
     * @return
     */
    boolean checkAssis(String tmActivityId, String assistId, String tenantId, String bpmActivityOid);

    /**
     * 批量插入特别协助人数据
     * @param auxiliaryAssistDtoList
     * @return
     */
    int batchAddAssist(List<AuxiliaryAssistDto> auxiliaryAssistDtoList);

    /**
     * 根据传入条件判断特别协助人或者其代理人数据是否已经存在
     * @param tmActivityId
     * @param assistId
     * @param bpmActivityOid
     * @param user
     */
    boolean checkAssistProxy(String tmActivityId, String assistId, String bpmActivityOid, AuthoredUser user);
}
