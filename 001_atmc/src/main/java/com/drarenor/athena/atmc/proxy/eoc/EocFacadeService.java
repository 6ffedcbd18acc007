package com.drarenor.athena.atmc.proxy.eoc;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * eoc服务
 */
public interface EocFacadeService {

    /**
     * 获取eoc人员信息
     */
    List<TmUserResponseDto> query(TmUserDTO userDTO, String chargeStr, JSONObject data, Map<String, String> businessUnit);
}
