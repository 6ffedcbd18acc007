/*
 * Stand-in for EOC, the platform's organisation service: per tenant its companies, factories,
 * departments (with director and parent), duties, employees (with user, departments, duties) and
 * agents (who acts for whom, in which period), seeded from stubs/data/eoc.json. The tenant is the
 * caller's (token header, through IAM).
 *   GET /eoc/api/eoc/v2/users[?tenantSid=&eocCompanyId=&eocSiteId=]   users of the tenant {userId, userName, status}
 *   GET /eoc/api/eoc/v2/companies | /factories                       {"code":200,"data":[{id, name, [companyId,] companyName}]}
 *   GET /eoc/api/eoc/v2/dept/employees?deptId=                       employees of a department
 *   GET /eoc/api/eoc/v2/dept/director?deptId=|userId=                director of the department (of the user's, else its parent's)
 *   GET /eoc/api/eoc/v2/dept/director/check?userId=                  whether the user directs a department
 *   GET /eoc/api/eoc/v2/duty/employees?dutyId=[&companyId=&siteId=]  employees holding a duty
 *   GET /eoc/api/eoc/v2/employee?userId=|empId=                      the employee {id, name, depts, user}
 *   GET /eoc/api/eoc/v2/agent?userId=                                the user's agent today
 *   GET /eoc/api/eoc/v2/agent/targets?userId=                        the users the user is the agent of today
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.array;
import static com.drarenor.athena.stubs.StubStore.find;
import static com.drarenor.athena.stubs.StubStore.rows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

final class EocStub implements RemoteHosts.SignedInHost {

    private final JsonNode tenants;

    EocStub(JsonNode seed) {
        this.tenants = seed;
    }

    @Override
    public String prefix() {
        return "eoc";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) {
        JsonNode org = tenants.path(caller.path("tenantId").asText());
        String userId = call.param("userId");
        switch (call.path()) {
            case "/api/eoc/v2/users":
                ObjectNode tenant = isBlank(call.param("tenantSid")) ? caller : IamStub.tenant(call.param("tenantSid"));
                return RemoteHosts.Reply.ok(users(tenants.path(tenant == null ? "" : tenant.path("tenantId").asText()),
                        call.param("eocCompanyId"), call.param("eocSiteId")));
            case "/api/eoc/v2/companies":
                return RemoteHosts.Reply.data(array(rows(org, "companies").map(company -> company.deepCopy()
                        .put("companyName", company.path("name").asText()))));
            case "/api/eoc/v2/factories":
                return RemoteHosts.Reply.data(array(rows(org, "factories").map(factory -> factory.deepCopy()
                        .put("companyName", find(org, "companies", "id", factory.path("companyId")).path("name").asText()))));
            case "/api/eoc/v2/dept/employees":
                return RemoteHosts.Reply.ok(placed(org, "deptIds", call.param("deptId"), null, null));
            case "/api/eoc/v2/dept/director":
                return RemoteHosts.Reply.ok(call.param("deptId") != null
                        ? director(org, find(org, "departments", "id", call.param("deptId"))) : directorOf(org, employeeOfUser(org, userId)));
            case "/api/eoc/v2/dept/director/check":
                JsonNode employee = employeeOfUser(org, userId);
                return RemoteHosts.Reply.ok(employee != null
                        && rows(org, "departments").anyMatch(dept -> dept.path("directorEmpId").equals(employee.path("id"))));
            case "/api/eoc/v2/duty/employees":
                return RemoteHosts.Reply.ok(placed(org, "dutyIds", call.param("dutyId"), call.param("companyId"), call.param("siteId")));
            case "/api/eoc/v2/employee":
                return RemoteHosts.Reply.ok(employeeView(org, userId != null ? employeeOfUser(org, userId) : find(org, "employees", "id", call.param("empId"))));
            case "/api/eoc/v2/agent":
                return RemoteHosts.Reply.ok(activeAgents(org).filter(agent -> agent.path("userId").asText().equals(userId))
                        .map(agent -> proxy(agent, "agentUserId")).findFirst().orElse(null));
            case "/api/eoc/v2/agent/targets":
                return RemoteHosts.Reply.ok(array(activeAgents(org).filter(agent -> agent.path("agentUserId").asText().equals(userId))
                        .map(agent -> proxy(agent, "userId"))));
            default:
                return RemoteHosts.Reply.error(404, "no EOC endpoint " + call.method() + " " + call.path());
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static JsonNode employeeOfUser(JsonNode org, String userId) {
        return rows(org, "employees").filter(employee -> employee.path("userId").asText().equals(userId)).findFirst().orElse(null);
    }

    /** A user's name as IAM knows it, else the employee's. */
    private static String userName(JsonNode employee) {
        ObjectNode user = IamStub.user(employee.path("userId").asText());
        return user != null ? user.path("userName").asText() : employee.path("name").asText();
    }

    private static ArrayNode users(JsonNode org, String companyId, String siteId) {
        ArrayNode users = RemoteHosts.JSON.createArrayNode();
        rows(org, "employees").filter(employee -> employee.hasNonNull("userId"))
                .filter(employee -> isBlank(companyId) || companyId.equals(employee.path("companyId").asText()))
                .filter(employee -> isBlank(siteId) || siteId.equals(employee.path("siteId").asText()))
                .forEach(employee -> users.addObject().put("userId", employee.path("userId").asText())
                        .put("userName", userName(employee)).put("status", employee.path("status").asBoolean()));
        return users;
    }

    /** Employees whose list (deptIds or dutyIds) holds the id, within a company and a site when given, one row a department. */
    private static ArrayNode placed(JsonNode org, String listName, String id, String companyId, String siteId) {
        ArrayNode rows = RemoteHosts.JSON.createArrayNode();
        rows(org, "employees").filter(employee -> StreamSupport.stream(employee.path(listName).spliterator(), false)
                        .anyMatch(value -> value.asText().equals(id)))
                .filter(employee -> isBlank(companyId) || companyId.equals(employee.path("companyId").asText()))
                .filter(employee -> isBlank(siteId) || siteId.equals(employee.path("siteId").asText()))
                .forEach(employee -> {
                    String deptId = "deptIds".equals(listName) ? id : employee.path("deptIds").path(0).asText();
                    JsonNode dept = find(org, "departments", "id", deptId);
                    rows.addObject().put("deptId", deptId).put("deptName", dept == null ? null : dept.path("name").asText())
                            .put("empId", employee.path("id").asText()).put("empName", employee.path("name").asText())
                            .put("id", employee.path("id").asText()).put("name", employee.path("name").asText())
                            .put("userId", employee.path("userId").asText(null)).put("userName", userName(employee));
                });
        return rows;
    }

    private static ObjectNode director(JsonNode org, JsonNode dept) {
        JsonNode employee = dept == null ? null : find(org, "employees", "id", dept.path("directorEmpId"));
        if (employee == null) {
            return null;
        }
        return RemoteHosts.JSON.createObjectNode().put("deptId", dept.path("id").asText()).put("deptName", dept.path("name").asText())
                .put("id", employee.path("id").asText()).put("name", employee.path("name").asText())
                .put("userId", employee.path("userId").asText(null)).put("userName", userName(employee));
    }

    /** The director over an employee: of the employee's first department, or of its parent when the employee directs it. */
    private static ObjectNode directorOf(JsonNode org, JsonNode employee) {
        JsonNode dept = employee == null ? null : find(org, "departments", "id", employee.path("deptIds").path(0));
        while (dept != null && dept.path("directorEmpId").equals(employee.path("id"))) {
            dept = find(org, "departments", "id", dept.path("parentId"));
        }
        return director(org, dept);
    }

    private static ObjectNode employeeView(JsonNode org, JsonNode employee) {
        if (employee == null) {
            return null;
        }
        ObjectNode view = RemoteHosts.JSON.createObjectNode().put("id", employee.path("id").asText()).put("name", employee.path("name").asText());
        ArrayNode depts = view.putArray("depts");
        employee.path("deptIds").forEach(deptId -> {
            JsonNode dept = find(org, "departments", "id", deptId);
            depts.addObject().put("id", deptId.asText()).put("name", dept == null ? null : dept.path("name").asText());
        });
        if (employee.hasNonNull("userId")) {
            view.putObject("user").put("id", employee.path("userId").asText()).put("name", userName(employee));
        }
        return view;
    }

    private static Stream<ObjectNode> activeAgents(JsonNode org) {
        String today = LocalDate.now().toString();
        return rows(org, "agents").filter(agent -> agent.path("beginDate").asText().compareTo(today) <= 0
                && agent.path("endDate").asText().compareTo(today) >= 0);
    }

    /** An agent row as a proxy user: the user in the given field, with the period. */
    private static ObjectNode proxy(JsonNode agent, String userField) {
        String userId = agent.path(userField).asText();
        ObjectNode user = IamStub.user(userId);
        return RemoteHosts.JSON.createObjectNode().put("userId", userId)
                .put("userName", user == null ? userId : user.path("userName").asText())
                .put("agentBeginDate", agent.path("beginDate").asText()).put("agentEndDate", agent.path("endDate").asText());
    }
}
