package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.devops.model.DevopsAppItemResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExtendDTO;
import com.drarenor.athena.atmc.devops.model.DevopsSummaryResponseDTO.DevopsSummaryItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DevopsLogMapperTest extends MapperTestBase {

    @Autowired
    private DevopsLogMapper devopsLogMapper;

    /** App1 failed, then ran normally; app2 only failed. */
    private Map<String, Object> logs() {
        row("devops_log", "app_code", "app1", "type", "blocked", "is_error", 1, "create_date", "2024-01-01");
        row("devops_log", "app_code", "app1", "type", "normal", "is_error", 0, "create_date", "2024-01-02");
        row("devops_log", "app_code", "app2", "type", "blocked", "is_error", 1, "create_date", "2024-01-01");
        Map<String, Object> cm = new HashMap<>();
        cm.put("tenantId", tenant);
        return cm;
    }

    @Test
    void summaryCountsByAppAndType() {
        logs();
        List<DevopsSummaryItem> items = devopsLogMapper.querySummary(tenant);
        assertThat(items).extracting(item -> item.getAppCode() + "/" + item.getType() + "=" + item.getCount())
                .containsExactly("app1/blocked=1", "app1/normal=1", "app2/blocked=1");
    }

    @Test
    void appListOfAType() {
        Map<String, Object> cm = logs();
        assertThat(devopsLogMapper.queryAppList(cm)).extracting(DevopsAppItemResponseDTO::getAppCode).containsExactly("app1", "app2");
        cm.put("type", "normal");
        List<DevopsAppItemResponseDTO> normal = devopsLogMapper.queryAppList(cm);
        assertThat(normal).extracting(DevopsAppItemResponseDTO::getAppCode).containsExactly("app1");
        assertThat(normal.get(0).getBlockedCount()).isEqualTo(1L);
    }

    @Test
    void anAppIsInErrorWhileItsLatestRecordIs() {
        Map<String, Object> cm = logs();
        assertThat(devopsLogMapper.queryIsErrorForAppList(cm)).extracting(e -> e.getAppCode() + "=" + e.getIsError())
                .containsExactly("app1=false", "app2=true");
    }
}
