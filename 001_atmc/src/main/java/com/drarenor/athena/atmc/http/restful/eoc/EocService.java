/*
 * Lookups on the tenant's organisation in EOC: users, departments and their directors, duties,
 * companies, factories and agents. Nearly every method is a single remote read. getEnabledUsers is
 * the one with logic of its own: it filters the result of getAllUserByTenant by status and by a
 * caller's predicate on user ids, then copies each kept user into a TmUserResponseDto.
 */
package com.drarenor.athena.atmc.http.restful.eoc;

import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDutyEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.EocUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.TenantBizUnitDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public interface EocService {

    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByParams(Map<String,Object> eocParams);

    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByTenant();

    TenantBizUnitDTO getCompanyInfoForTenant();

    List<EocDeptEmployeeDTO> getDepartEmployees(String deptId);

    EocUserDTO getDeptLeader(String userId, String token);

    EocDirectEmployeeDTO getDirectorEmployee(String deptId);

    EocDirectEmployeeDTO getDirectorEmployeeByUserId(String userId);

    List<EocDutyEmployeeDTO> getDutyEmployees(String dutyId, String companyId, String siteId);

    EocEmployeeDTO getEmployeeByUserId(String userId);

    TenantBizUnitDTO getFactoryInfoForTenant();

    List<ProxyUserDTO> getProxyTargetUsers(String userId, String token);

    ProxyUserDTO getProxyUser(String userId, String token);

    String getUserIdByEmpId(String empId, String token);

    Boolean isDeptDirector(String userId);

    /**
     * The enabled users of the tenant whose ids the filter accepts.
     */
    default List<TmUserResponseDto> getEnabledUsers(Predicate<String> accept) {
        List<TmUserResponseDto> users = new ArrayList<>();
        List<EocTenantAllUserDTO.EocUserDTO> tenantUsers = getAllUserByTenant();
        // A null tenant list counts as empty, so the result is then an empty list, never null.
        for (EocTenantAllUserDTO.EocUserDTO tenantUser : tenantUsers == null ? Collections.<EocTenantAllUserDTO.EocUserDTO>emptyList() : tenantUsers) {
            // Only an explicit false status drops a user, and null counts as enabled. For example,
            // statuses true, null and false with an accept-all filter keep the first two. The
            // filter is handed the user id, which may be null.
            if (!Boolean.FALSE.equals(tenantUser.getStatus()) && accept.test(tenantUser.getUserId())) {
                // Only id and name are carried over; status is not.
                TmUserResponseDto dto = new TmUserResponseDto();
                dto.setUserId(tenantUser.getUserId());
                dto.setUserName(tenantUser.getUserName());
                users.add(dto);
            }
        }
        return users;
    }
}
