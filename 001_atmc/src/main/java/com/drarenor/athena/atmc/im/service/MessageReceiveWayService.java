package com.drarenor.athena.atmc.im.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.im.model.TeamMemberInfoDTO;
import com.drarenor.athena.atmc.im.entity.MsgReceiveWayQryRetDTO;
import com.drarenor.athena.atmc.im.entity.MsgReceiveWayUpdateDTO;

/**
 * Tenant settings are a single row per tenant, located by id and guarded by a version number.
 * Reading the settings can insert a default row. Saving also counts as reading, so it clears the
 * red sign for every channel that already exists.
 */
public interface MessageReceiveWayService {

    /**
     * 保存租户的消息接收方式
     * @param authoredUser
     * @param msgReceiveWayUpdateDTO
     * @return
     */
    MsgReceiveWayQryRetDTO saveTenantSetting(AuthoredUser authoredUser, MsgReceiveWayUpdateDTO msgReceiveWayUpdateDTO);

    /**
     * 查询租户的消息接收方式设置
     * @param authoredUser
     * @return
     */
    MsgReceiveWayQryRetDTO queryTenantSetting(AuthoredUser authoredUser);

    /**
     * 判断是否需要显示红色标记
     * @param authoredUser
     * @return
     */
    Boolean needShowRedSign(AuthoredUser authoredUser);

    /**
     * 设置已读标记
     * @param authoredUser
     * @param msgReceiveWayUpdateDTO
     * @return
     */
    Long hasRead(AuthoredUser authoredUser, MsgReceiveWayUpdateDTO msgReceiveWayUpdateDTO);

    /**
     * 获取群聊消息的接收渠道设置,
     * 方法可能多次调用远程接口，若需调用高频，建议外部增加缓存
     *
     * @param authoredUser
     * @param tid
     * @return
     */
    String getTeamMsgReceiveWay(AuthoredUser authoredUser, Long tid);

    /**
     * 获取成员的消息接收渠道设置
     * @param authoredUser
     * @param memberInfoDTO
     * @return
     */
    String getMemberReceiveWay(AuthoredUser authoredUser, TeamMemberInfoDTO memberInfoDTO);

}
