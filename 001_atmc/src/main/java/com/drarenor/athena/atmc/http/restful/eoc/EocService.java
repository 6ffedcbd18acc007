package com.drarenor.athena.atmc.http.restful.eoc;

import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDutyEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.EocUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.TenantBizUnitDTO;
import java.util.List;
import java.util.Map;

public interface EocService {

    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByParams(Map<String,Object> arg0);

    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByTenant();

    TenantBizUnitDTO getCompanyInfoForTenant();

    List<EocDeptEmployeeDTO> getDepartEmployees(String arg0);

    EocUserDTO getDeptLeader(String arg0, Object arg1);

    EocDirectEmployeeDTO getDirectorEmployee(String arg0);

    EocDirectEmployeeDTO getDirectorEmployeeByUserId(Object arg0);

    List<EocDutyEmployeeDTO> getDutyEmployees(String arg0, Object arg1, Object arg2);

    EocEmployeeDTO getEmployeeByUserId(String arg0);

    TenantBizUnitDTO getFactoryInfoForTenant();

    List<ProxyUserDTO> getProxyTargetUsers(String arg0, Object arg1);

    ProxyUserDTO getProxyUser(Object arg0, Object arg1);

    String getUserIdByEmpId(String arg0, String arg1);

    Boolean isDeptDirector(String arg0);
}
