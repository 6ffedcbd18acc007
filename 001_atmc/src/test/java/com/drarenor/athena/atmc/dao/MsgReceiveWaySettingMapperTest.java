package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.domain.config.MsgReceiveWaySettingDO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MsgReceiveWaySettingMapperTest extends MapperTestBase {

    @Autowired
    private MsgReceiveWaySettingMapper msgReceiveWaySettingMapper;

    @Test
    void updateOnlyFromTheVersionRead() {
        long id = row("msg_receive_way_setting", "setting", "[]", "version", 1);
        MsgReceiveWaySettingDO change = MsgReceiveWaySettingDO.builder().id(id).tenantId(tenant).setting("[{\"uniqueId\":1}]").version(1).build();
        assertThat(msgReceiveWaySettingMapper.updateByIdAndVersion(change)).isEqualTo(1);
        assertThat(msgReceiveWaySettingMapper.updateByIdAndVersion(change)).isZero();
        MsgReceiveWaySettingDO stored = msgReceiveWaySettingMapper.selectById(id);
        assertThat(stored.getVersion()).isEqualTo(2);
        assertThat(stored.getSetting()).isEqualTo("[{\"uniqueId\":1}]");
    }

    @Test
    void readTimeIsTheDatabaseNow() {
        long id = row("msg_receive_way_setting", "setting", "[]");
        assertThat(msgReceiveWaySettingMapper.updateReadTimeById(id)).isEqualTo(1);
        assertThat(msgReceiveWaySettingMapper.selectById(id).getLastReadTime()).isNotNull();
    }
}
