package com.drarenor.athena.atmc.permission.service;

import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.model.req.ExtVerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.req.VerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.resp.VerifyAppPermissionResp;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class AppPermissionServiceImpl implements AppPermissionService {

    @Override
    public List<AppPermissionDTO> checkCodeAppPermission(Object arg0, List<String> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<VerifyAppPermissionResp> extVerifyAppPermission(ExtVerifyAppPermissionReq arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String getAppCode(Object arg0, List<TmAppDTO> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TmAppDTO> getAppInfoByCodeAndType(Object arg0, List<String> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String getAppName(Object arg0, List<TmAppDTO> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Boolean judgeAppPermission(Object arg0, List<TmAppDTO> arg1, List<UserAppDTO> arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public VerifyAppPermissionResp verifyAppPermission(VerifyAppPermissionReq arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
