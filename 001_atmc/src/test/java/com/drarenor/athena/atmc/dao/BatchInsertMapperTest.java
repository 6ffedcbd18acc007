package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberDO;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMemberMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantCustomDetailMapper;
import com.drarenor.athena.atmc.domain.AuxiliaryAssistData;
import com.drarenor.athena.atmc.domain.AuxiliaryNameData;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustomDetailData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The batch inserts: written in mapper XML, or injected (insertBatchSomeColumn, with ids and dates filled). */
class BatchInsertMapperTest extends MapperTestBase {

    @Autowired
    private AuxiliaryAssistMapper auxiliaryAssistMapper;

    @Autowired
    private AuxiliaryNameMapper auxiliaryNameMapper;

    @Autowired
    private TenantCustomDetailMapper tenantCustomDetailMapper;

    @Autowired
    private CalendarTeamMemberMapper calendarTeamMemberMapper;

    private int count(String table, String where, Object value) {
        return jdbc.queryForObject("select count(1) from " + table + " where " + where + " = ?", Integer.class, value);
    }

    @Test
    void assistsAndNamesInOneStatementEach() {
        AuxiliaryAssistData assist = AuxiliaryAssistData.builder().id(id()).tenantId(tenant).tmActivityId("A1").assistId("x").build();
        AuxiliaryNameData name = AuxiliaryNameData.builder().id(id()).tenantId(tenant).enterpriseId("E1").status(1).build();
        assertThat(auxiliaryAssistMapper.batchInsert(Arrays.asList(assist, AuxiliaryAssistData.builder().id(id()).tenantId(tenant).build())))
                .isEqualTo(2);
        assertThat(auxiliaryNameMapper.batchAdd(Collections.singletonList(name))).isEqualTo(1);
        assertThat(count("atms_assists_info", "tenant_id", tenant)).isEqualTo(2);
        assertThat(auxiliaryNameMapper.selectById(name.getId()).getEnterpriseId()).isEqualTo("E1");
    }

    @Test
    void customDetailsOfACustomer() {
        long customer = id();
        TenantCustomDetailData detail = TenantCustomDetailData.builder().id(id()).fId(customer).customId("K1").customType(2).build();
        assertThat(tenantCustomDetailMapper.batchInsert(Collections.singletonList(detail))).isEqualTo(1);
        assertThat(count("tenant_custom_detail", "f_id", customer)).isEqualTo(1);
    }

    @Test
    void injectedBatchInsertFillsIdsAndDates() {
        long team = id();
        CalendarTeamMemberDO first = new CalendarTeamMemberDO();
        first.setTeamId(team);
        first.setMemberUserId("u1");
        CalendarTeamMemberDO second = new CalendarTeamMemberDO();
        second.setTeamId(team);
        second.setMemberUserId("u2");
        assertThat(calendarTeamMemberMapper.insertBatchSomeColumn(Arrays.asList(first, second))).isEqualTo(2);
        assertThat(first.getId()).isNotNull();
        assertThat(calendarTeamMemberMapper.selectById(second.getId()).getCreateDate()).isNotNull();
    }
}
