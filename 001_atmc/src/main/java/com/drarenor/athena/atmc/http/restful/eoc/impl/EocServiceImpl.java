/*
 * Reads the tenant's organisation data from EOC over HTTP. Each method builds a path with uri(),
 * which prefixes eocUri and /api/eoc/v2, and passes it to RemoteHostClient with positional
 * placeholder values. It uses callAs when the caller hands in a token and call otherwise, with a
 * TypeReference giving the reply's shape. getDeptLeader and getUserIdByEmpId cut the reply down to
 * a user id, while getAllUserByParams builds its query string from a map.
 */
package com.drarenor.athena.atmc.http.restful.eoc.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDutyEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.EocUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.TenantBizUnitDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * EOC, the platform's organisation host at {@code athena.env.eocUri}: the employees, departments,
 * duties, companies and factories of the caller's tenant, and who acts as whose agent.
 */
@Service
public class EocServiceImpl implements EocService {

    /**
     * Reply shapes shared by several methods: USERS by both user-list reads, DIRECTOR by the three
     * director reads, EMPLOYEE by both employee reads.
     */
    private static final TypeReference<List<EocTenantAllUserDTO.EocUserDTO>> USERS = new TypeReference<List<EocTenantAllUserDTO.EocUserDTO>>() {};
    private static final TypeReference<EocDirectEmployeeDTO> DIRECTOR = new TypeReference<EocDirectEmployeeDTO>() {};
    private static final TypeReference<EocEmployeeDTO> EMPLOYEE = new TypeReference<EocEmployeeDTO>() {};

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** The users of the tenant that match the EOC parameters given (tenantSid, eocCompanyId, eocSiteId). */
    @Override
    public List<EocTenantAllUserDTO.EocUserDTO> getAllUserByParams(Map<String, Object> eocParams) {
        // Adds one placeholder per parameter. For example, {tenantSid=5, eocSiteId=S1} gives
        // /users?tenantSid={tenantSid}&eocSiteId={eocSiteId} with values [5, S1], in the map's
        // iteration order.
        StringBuilder path = new StringBuilder("/users");
        List<Object> values = new ArrayList<>();
        if (eocParams != null) {
            eocParams.forEach((name, value) -> {
                // The value list is empty only before the first entry, so it picks '?' once and
                // '&' after that. Because the value is appended in the same step, placeholders and
                // values stay aligned.
                path.append(values.isEmpty() ? '?' : '&').append(name).append("={").append(name).append('}');
                values.add(value);
            });
        }
        // A null or empty map leaves the plain /users path, the same request getAllUserByTenant
        // sends.
        return client.call(HttpMethod.GET, uri(path.toString()), null, USERS, values.toArray());
    }

    @Override
    public List<EocTenantAllUserDTO.EocUserDTO> getAllUserByTenant() {
        // Sent without a token of its own, unlike the callAs methods.
        return client.call(HttpMethod.GET, uri("/users"), null, USERS);
    }

    @Override
    public TenantBizUnitDTO getCompanyInfoForTenant() {
        return client.call(HttpMethod.GET, uri("/companies"), null, new TypeReference<TenantBizUnitDTO>() {});
    }

    @Override
    public List<EocDeptEmployeeDTO> getDepartEmployees(String deptId) {
        return client.call(HttpMethod.GET, uri("/dept/employees?deptId={deptId}"), null,
                new TypeReference<List<EocDeptEmployeeDTO>>() {}, deptId);
    }

    /** The director over the user (see getDirectorEmployeeByUserId). */
    @Override
    public EocUserDTO getDeptLeader(String userId, String token) {
        // Same endpoint as getDirectorEmployeeByUserId, but sent with the caller's token.
        EocDirectEmployeeDTO director = client.callAs(token, HttpMethod.GET, uri("/dept/director?userId={userId}"), null, DIRECTOR, userId);
        if (director == null) {
            return null;
        }
        // Only the director's userId is kept; department and names are dropped.
        EocUserDTO leader = new EocUserDTO();
        leader.setUserId(director.getUserId());
        return leader;
    }

    @Override
    public EocDirectEmployeeDTO getDirectorEmployee(String deptId) {
        return client.call(HttpMethod.GET, uri("/dept/director?deptId={deptId}"), null, DIRECTOR, deptId);
    }

    /** The director of the user's department, or of its parent department when the user directs it; null for none. */
    @Override
    public EocDirectEmployeeDTO getDirectorEmployeeByUserId(String userId) {
        return client.call(HttpMethod.GET, uri("/dept/director?userId={userId}"), null, DIRECTOR, userId);
    }

    /** The employees holding the duty, within the company and the site when they are given. */
    @Override
    public List<EocDutyEmployeeDTO> getDutyEmployees(String dutyId, String companyId, String siteId) {
        // Values bind in placeholder order dutyId, companyId, siteId, and all three placeholders
        // are always in the path.
        return client.call(HttpMethod.GET, uri("/duty/employees?dutyId={dutyId}&companyId={companyId}&siteId={siteId}"), null,
                new TypeReference<List<EocDutyEmployeeDTO>>() {}, dutyId, companyId, siteId);
    }

    @Override
    public EocEmployeeDTO getEmployeeByUserId(String userId) {
        return client.call(HttpMethod.GET, uri("/employee?userId={userId}"), null, EMPLOYEE, userId);
    }

    @Override
    public TenantBizUnitDTO getFactoryInfoForTenant() {
        return client.call(HttpMethod.GET, uri("/factories"), null, new TypeReference<TenantBizUnitDTO>() {});
    }

    /** The users the user is the agent of today. */
    @Override
    public List<ProxyUserDTO> getProxyTargetUsers(String userId, String token) {
        // Sent with the caller's token; returns a list, where getProxyUser returns a single agent.
        return client.callAs(token, HttpMethod.GET, uri("/agent/targets?userId={userId}"), null,
                new TypeReference<List<ProxyUserDTO>>() {}, userId);
    }

    /** The user's agent today, or null. */
    @Override
    public ProxyUserDTO getProxyUser(String userId, String token) {
        return client.callAs(token, HttpMethod.GET, uri("/agent?userId={userId}"), null, new TypeReference<ProxyUserDTO>() {}, userId);
    }

    @Override
    public String getUserIdByEmpId(String empId, String token) {
        // Looks the employee up by empId rather than userId, on the endpoint getEmployeeByUserId
        // uses.
        EocEmployeeDTO employee = client.callAs(token, HttpMethod.GET, uri("/employee?empId={empId}"), null, EMPLOYEE, empId);
        // Returns the linked user's id, not the employee id, and null when either the employee or
        // its user is absent.
        return employee == null || employee.getUser() == null ? null : employee.getUser().getId();
    }

    @Override
    public Boolean isDeptDirector(String userId) {
        return client.call(HttpMethod.GET, uri("/dept/director/check?userId={userId}"), null, new TypeReference<Boolean>() {}, userId);
    }

    /**
     * Every EOC path goes through here, so each path must start with a slash.
     */
    private String uri(String path) {
        return envProperties.getEocUri() + "/api/eoc/v2" + path;
    }
}
