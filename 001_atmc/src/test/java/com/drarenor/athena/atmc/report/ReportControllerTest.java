/*
 * Checks report pages built from task-engine (PTM) backlogs and flow-engine work items, and task
 * queries by business keys. A page request takes a task or work item id, a type and a report code
 * and returns pageData keyed by the report's query variable, together with a resId and actions.
 * The row navigate endpoints build the same page from the rows of another page. Flow tests create
 * their own flow with a unique performer so their assertions match only their own data, while the
 * PTM test relies on backlog 7401 served by the PTM host.
 */
package com.drarenor.athena.atmc.report;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Report pages of task-engine (PTM) and flow-engine work items, and the task queries of reports. */
class ReportControllerTest extends AtmcTestBase {

    private static final String REPORT = "/api/atmc/v1/report";

    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    /** On the task engine: PTM's backlog 7401 (TD_APPROVE, Bob's) fills report RPT_PURCHASE. */
    @Test
    void aPtmBacklogFillsItsReportPage() {
        // type 2 asks for a work item's page, and the row combines company C01, the backlog's
        // order and performer and the process serial number PSN-7101.
        JsonNode page = get(REPORT + "/data/condition?taskId=7401&type=2&reportCode=RPT_PURCHASE", ALICE);
        JsonNode row = page.path("pageData").path("purchase_query").get(0);
        assertThat(row.path("company").asText()).isEqualTo("C01");
        assertThat(row.path("orderNo").asText()).isEqualTo("PO-001");
        assertThat(row.path("performer").asText()).isEqualTo("u_bob");
        assertThat(row.path("serialNo").asText()).isEqualTo("PSN-7101");
        assertThat(row.path("kind").asText()).isEqualTo("PO");
        // STATEMENT__resid holds the report's resource id and is checked by its prefix only.
        assertThat(page.path("pageData").path("STATEMENT__resid").asText()).startsWith("res-purchase");
        assertThat(page.path("actions").get(0).path("actionId").asText()).isEqualTo("purchase.report.query");

        // opened from a general condition, the main control's value is the business data
        JsonNode relative = post(REPORT + "/relative/report/data/condition", ALICE, Map.of("htmlCode", "RPT_PURCHASE",
                "sysCode", "TD_APPROVE", "type", 2, "dataSourceId", "orders", "mainControlVal", List.of(Map.of("orderNo", "PO-9"))));
        // The business data comes only from mainControlVal, so PO-9 replaces the backlog's PO-001.
        assertThat(relative.path("pageData").path("purchase_query").get(0).path("orderNo").asText()).isEqualTo("PO-9");

        // Bob's open backlog of the report's task
        JsonNode items = get(REPORT + "/getWorkItemByCode?reportCode=RPT_PURCHASE&type=2", BOB);
        assertThat(items.findValuesAsText("id")).contains("7401");
        // The list depends on the caller: BOB, the performer, sees backlog 7401, and ALICE does
        // not.
        assertThat(get(REPORT + "/getWorkItemByCode?reportCode=RPT_PURCHASE&type=2", ALICE).findValuesAsText("id")).doesNotContain("7401");
    }

    /** On the flow engine: the work item's page, and the pages a report row navigates to. */
    @Test
    void aFlowWorkitemFillsItsReportPageAndRowsNavigate() {
        // A unique performer keeps this test's rows apart from those of other flows.
        String performer = "u_rep" + id();
        Flow flow = flow("athena_test", performer);
        JsonNode page = get(REPORT + "/data/condition?taskId=" + flow.workitemId + "&type=2&reportCode=RPT_AUDIT", ALICE);
        JsonNode row = page.path("pageData").path("audit_query").get(0);
        assertThat(row.path("performer").asText()).isEqualTo(performer);
        // step.p comes from the flow's process data, and project is the flow's serial number.
        assertThat(row.path("step").path("p").asInt()).isEqualTo(1);
        assertThat(row.path("project").asText()).isEqualTo(flow.serialNumber);
        assertThat(page.path("resId").asText()).isEqualTo("res-audit");
        // the report of the project: its process data, no task
        JsonNode project = get(REPORT + "/data/condition?taskId=" + flow.taskId + "&type=1&reportCode=RPT_AUDIT", ALICE)
                .path("pageData").path("audit_query").get(0);
        // With type 1 and the flow's task id, the project page still carries the process data, but
        // performer is null because no work item is involved.
        assertThat(project.path("step").path("p").asInt()).isEqualTo(1);
        assertThat(project.path("performer").isNull()).isTrue();

        // The row data names the work item by taskId, which both navigate endpoints use to build
        // the target report page.
        Map<String, Object> rowData = Map.of("audit_query", List.of(Map.of("taskId", flow.workitemId)));
        JsonNode navigated = post(REPORT + "/row/navigate/report/data/condition", ALICE,
                Map.of("reportInfo", Map.of("code", "RPT_AUDIT", "type", 2), "pageData", rowData));
        assertThat(navigated.path("pageData").path("audit_query").get(0).path("performer").asText()).isEqualTo(performer);
        // The grape variant takes a list of report infos and answers with one page per report, so
        // its result is read by index.
        JsonNode grape = post(REPORT + "/row/navigate/grapeReport/data/condition", ALICE,
                Map.of("reportInfos", List.of(Map.of("code", "RPT_AUDIT", "type", 2)), "pageData", rowData));
        assertThat(grape.get(0).path("pageData").path("audit_query").get(0).path("project").asText()).isEqualTo(flow.serialNumber);
    }

    /** Tasks met by business keys, in part (fuzzy) or whole (accurate), with their keys when asked. */
    @Test
    void tasksAreFoundByTheirBusinessKeys() {
        String performer = "u_rep" + id();
        Flow flow = flow("athena_test", performer);
        String orderNo = "SO-" + flow.workitemId;
        // Stores order_no under the work item so that the business key queries can find it.
        bkTaskActivityService.insertOriBk(Collections.emptyList(), List.of(Map.of("order_no", orderNo)), flow.workitemId, "athena_test", "workitem");

        // A fuzzy query matches part of a key: substring(3) drops the SO- prefix, so SO-123 would
        // become 123.
        JsonNode fuzzy = post(REPORT + "/queryTask", ALICE, Map.of("businessKeys", List.of(Map.of("order_no", orderNo.substring(3))),
                "approval", true, "performerIds", List.of(performer)));
        assertThat(fuzzy).hasSize(1);
        assertThat(fuzzy.get(0).path("taskId").asLong()).isEqualTo(flow.workitemId);
        assertThat(fuzzy.get(0).path("taskCode").asText()).isEqualTo("A1");
        assertThat(fuzzy.get(0).path("processSerialNumber").asText()).isEqualTo(flow.serialNumber);
        // taskBusinessKeys returns the full stored key, not the fragment used in the search.
        assertThat(fuzzy.get(0).path("taskBusinessKeys").get(0).path("order_no").asText()).isEqualTo(orderNo);

        JsonNode accurate = post(REPORT + "/open/queryTask/accurate", ALICE, Map.of("businessKeys", List.of(Map.of("order_no", orderNo))));
        assertThat(accurate.findValuesAsText("taskId")).containsExactly(String.valueOf(flow.workitemId));
        // a part of the key is no whole key
        assertThat(post(REPORT + "/queryTask/accurate", ALICE, Map.of("businessKeys", List.of(Map.of("order_no", orderNo.substring(3))))))
                .isEmpty();

        // without keys, both engines answer: PTM's work items of Bob's approval task too
        JsonNode both = post(REPORT + "/queryTask", ALICE, Map.of("taskCodes", List.of("A1", "TD_APPROVE"), "performerIds", List.of(performer, "u_bob")));
        // Without businessKeys, taskCodes and performerIds bring rows from both engines: A1 from
        // the flow and TD_APPROVE from PTM's backlog of u_bob.
        assertThat(both.findValuesAsText("taskCode")).contains("A1", "TD_APPROVE");
        assertThat(both.findValuesAsText("taskPerformerId")).containsOnly(performer, "u_bob");
    }
}
