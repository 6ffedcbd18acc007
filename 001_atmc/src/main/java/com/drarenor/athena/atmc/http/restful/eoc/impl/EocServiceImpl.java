package com.drarenor.athena.atmc.http.restful.eoc.impl;

import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDutyEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.EocUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.TenantBizUnitDTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class EocServiceImpl implements EocService {

    @Override
    public List<EocTenantAllUserDTO.EocUserDTO> getAllUserByParams(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<EocTenantAllUserDTO.EocUserDTO> getAllUserByTenant() {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TenantBizUnitDTO getCompanyInfoForTenant() {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<EocDeptEmployeeDTO> getDepartEmployees(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public EocUserDTO getDeptLeader(String arg0, Object arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public EocDirectEmployeeDTO getDirectorEmployee(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public EocDirectEmployeeDTO getDirectorEmployeeByUserId(Object arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<EocDutyEmployeeDTO> getDutyEmployees(String arg0, Object arg1, Object arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public EocEmployeeDTO getEmployeeByUserId(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TenantBizUnitDTO getFactoryInfoForTenant() {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<ProxyUserDTO> getProxyTargetUsers(String arg0, Object arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public ProxyUserDTO getProxyUser(Object arg0, Object arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String getUserIdByEmpId(String arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Boolean isDeptDirector(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
