/*
 * Mapper for message receive way settings that updates the read time by id and updates a setting
 * by its id and version.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.config.MsgReceiveWaySettingDO;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

@Component
public interface MsgReceiveWaySettingMapper extends BaseMapper<MsgReceiveWaySettingDO> {
    /**
     * now() takes the time from the database clock, not the application's. The call returns 0 when
     * the id is absent.
     */
    @Update("update msg_receive_way_setting set last_read_time=now() where id=#{id}")
    int updateReadTimeById(@Param(value = "id") Long id);

    int updateByIdAndVersion(MsgReceiveWaySettingDO settingDO);
}
