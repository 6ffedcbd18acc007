/*
 * Tests the auxiliary enterprise list of a tenant. Entries are added, listed, updated, switched in
 * status and deleted, and each enterprise id and type may appear only once per tenant. An Excel
 * upload, built here with POI, adds its good rows to the caller's tenant and reports each bad row.
 * Assistants of an activity pass the check, as does an agent of an assistant, until they are
 * removed. SQL reads confirm what the endpoints stored.
 */
package com.drarenor.athena.atmc.auxiliary;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** The auxiliary (enterprise) list of a tenant, kept by hand or from an Excel file; the assistants of an activity. */
class AuxiliaryNameControllerTest extends AtmcTestBase {

    private static final String AUXILIARY = "/api/atmc/v1/auxiliary";

    @Test
    void enterprisesAreAddedFoundChangedAndDeletedAndAreUniqueByTypeInTheirTenant() {
        // A new tenant per run means each list sees only the entries this test adds.
        String tenant = "aux-" + id();
        assertThat(post(AUXILIARY + "/add", ALICE, Map.of("tenantId", tenant, "enterpriseId", "E1", "enterpriseName", "Acme Ltd",
                "enterpriseType", 1, "status", 1)).asInt()).isEqualTo(1);
        assertThat(post(AUXILIARY + "/batchAdd", ALICE, List.of(Map.of("tenantId", tenant, "enterpriseId", "E2", "enterpriseName", "Beta",
                "enterpriseType", 0))).asInt()).isEqualTo(1);
        // The filter "acme" finds "Acme Ltd", so the name match ignores case and matches part of
        // the name.
        JsonNode acme = post(AUXILIARY + "/list", ALICE, Map.of("tenantId", tenant, "enterpriseName", "acme"));
        assertThat(acme).hasSize(1);
        // The creator's name comes from Alice's token, not from the body.
        assertThat(acme.path(0).path("createUserName").asText()).isEqualTo("Alice");
        long id = acme.path(0).path("id").asLong();

        // The update is sent with Bob's token, and the SQL check then finds u_bob as
        // modify_user_id.
        assertThat(post(AUXILIARY + "/update", BOB, Map.of("id", id, "enterpriseName", "Acme Group")).asInt()).isEqualTo(1);
        assertThat(get(AUXILIARY + "/changeStatus?id=" + id + "&status=0", BOB).asInt()).isEqualTo(1);
        assertThat(jdbc.queryForMap("select enterprise_name, status, modify_user_id, tenant_id from atmc_auxiliary_info where id = ?", id))
                .containsEntry("enterprise_name", "Acme Group").containsEntry("status", 0).containsEntry("modify_user_id", "u_bob")
                .containsEntry("tenant_id", tenant);

        // the same enterprise and type twice, and an enterprise without id
        assertThat(call(HttpMethod.POST, AUXILIARY + "/batchAdd", ALICE, List.of(Map.of("tenantId", tenant, "enterpriseId", "E1",
                "enterpriseType", 1))).path("response").path("errorMessage").asText()).isEqualTo("the key exists already");
        // The single add of the same key fails too, with error code -1.
        assertThat(call(HttpMethod.POST, AUXILIARY + "/add", ALICE, Map.of("tenantId", tenant, "enterpriseId", "E1", "enterpriseType", 1))
                .path("errorCode").asText()).isEqualTo("-1");
        // An entry without an enterprise id makes batchAdd answer 500.
        assertThat(call(HttpMethod.POST, AUXILIARY + "/batchAdd", ALICE, List.of(Map.of("tenantId", tenant, "enterpriseName", "No id")))
                .path("status").asInt()).isEqualTo(500);

        assertThat(get(AUXILIARY + "/delete?id=" + id, ALICE).asInt()).isEqualTo(1);
        // After E1 is deleted, only E2 from the batch is left.
        assertThat(post(AUXILIARY + "/list", ALICE, Map.of("tenantId", tenant))).hasSize(1);
    }

    @Test
    void anUploadedFileAddsItsGoodRowsToTheCallersTenantAndNamesTheOthers() throws IOException {
        String first = "U" + id();
        String second = "U" + id();
        // There is a header row and a blank row. Of the four data rows, one is good, one repeats
        // the first id, one has no name and one has type 7.
        byte[] file = workbook(new String[][] {{"id", "name", "number", "type"}, {"", "", "", ""}, {first, "Gamma", "N3", "1"},
                {first, "Gamma again", "", "1"}, {second, "", "", "0"}, {second, "Delta", "", "7"}});
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.set("token", ALICE);
        // The zh_CN locale makes the failure messages come back in Chinese.
        headers.set("locale", "zh_CN");
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no file name by default, so one is supplied. This makes the part
        // go out as a file upload.
        form.add("file", new ByteArrayResource(file) {
            @Override
            public String getFilename() {
                return "names.xlsx";
            }
        });
        JsonNode result = rest.postForObject(AUXILIARY + "/upload", new HttpEntity<>(form, headers), JsonNode.class).path("response");
        // The total of 4 counts the data rows only, without the header or the blank row.
        assertThat(result.path("total").asInt()).isEqualTo(4);
        assertThat(result.path("successTotal").asInt()).isEqualTo(1);
        // Only one of the four rows went in, and the answer says so with retCode -2.
        assertThat(result.path("retCode").asInt()).isEqualTo(-2);
        // The three bad rows are reported as rows 2, 3 and 4: data already exists, enterprise name
        // empty, enterprise type wrong.
        assertThat(result.path("failList").toString()).contains("行2,数据已存在", "行3,企业名称不能为空", "行4,企业类型错误");
        // The body names no tenant, so the row lands in athena_test, Alice's tenant from her
        // token.
        assertThat(jdbc.queryForMap("select tenant_id, enterprise_name, source, status from atmc_auxiliary_info where enterprise_id = ?", first))
                .containsEntry("tenant_id", "athena_test").containsEntry("enterprise_name", "Gamma").containsEntry("status", 1);
    }

    @Test
    void anAssistantOrTheAgentOfOnePassesTheCheckUntilRemoved() {
        // A new activity code per run keeps this test's assistants apart from other runs.
        String activity = "TA-" + id();
        assertThat(post(AUXILIARY + "/addAssist", ALICE, Map.of("tmActivityId", activity, "assistId", "u_bob", "assistName", "Bob",
                "tenantId", "athena_test", "bpmActivityOid", "OID-1")).asInt()).isEqualTo(1);
        assertThat(check(activity, "u_bob", "OID-1").path("checkResult").asBoolean()).isTrue();
        // u_alice is u_bob's agent, u_dave is nobody's
        assertThat(check(activity, "u_alice", "OID-1").path("checkResult").asBoolean()).isTrue();
        assertThat(check(activity, "u_dave", "OID-1").path("checkDesc").asText()).isEqualTo("check fail");
        // An empty activity OID fails the check even for the assistant himself.
        assertThat(check(activity, "u_bob", "").path("checkResult").asBoolean()).isFalse();

        // The tenant is sent as the parameter tenant_id. The answer 1 means one assistant was
        // removed.
        assertThat(get(AUXILIARY + "/delAssist?tmActivityId=" + activity + "&assistId=u_bob&tenant_id=athena_test", ALICE).asInt()).isEqualTo(1);
        // Once u_bob is removed, he fails the check that passed before.
        assertThat(check(activity, "u_bob", "OID-1").path("checkResult").asBoolean()).isFalse();
    }

    private JsonNode check(String activity, String assistId, String activityOid) {
        return post(AUXILIARY + "/checkAssist", ALICE, Map.of("tmActivityId", activity, "assistId", assistId, "bpmActivityOid", activityOid));
    }

    private static byte[] workbook(String[][] rows) throws IOException {
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet();
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    // Every cell is written as a string, so type values such as "1" arrive as text
                    // cells.
                    row.createCell(j).setCellValue(rows[i][j]);
                }
            }
            book.write(out);
            return out.toByteArray();
        }
    }
}
