/*
 * MyBatis-Plus mapper for message receive way records that uses only the inherited CRUD methods.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.config.MsgReceiveWayDO;

import org.springframework.stereotype.Component;

@Component
public interface MsgReceiveWayMapper extends BaseMapper<MsgReceiveWayDO> {

}
