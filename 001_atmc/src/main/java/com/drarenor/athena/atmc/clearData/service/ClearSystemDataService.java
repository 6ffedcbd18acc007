/*
 * Coordinates removal of one tenant's data across the local database and remote services, and
 * turns each step's outcome into a Code/Msg pair in a single result map. clearSystemData runs
 * three steps in order: the local project and task tables, the audc snapshot data, then the aim
 * message-reminder settings. A step that reports failure does not stop the later steps.
 * removeTeamByTenantId does the same for IM groups, and both paths share dealResultInfo to turn a
 * {"code": 200} map into success entries.
 */
package com.drarenor.athena.atmc.clearData.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.dao.clearData.ClearSystemDataMapper;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.github.pagehelper.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClearSystemDataService {

    private static final Logger log = LoggerFactory.getLogger(ClearSystemDataService.class);
    @Autowired
    private ClearSystemDataMapper clearSystemDataMapper;
    @Autowired
    private AudcService audcService;
    @Autowired
    private AimService aimService;
    @Autowired
    private ImService imService;
    /**
     * Fills atmcCode/atmcMsg, audcCode/audcMsg and aimCode/aimMsg, each Code being 200 or 500. A
     * null user or empty tenant id returns an empty map with nothing deleted.
     */
    public Map<String, Object> clearSystemData(AuthoredUser user) {

        Map<String, Object> resultMap = new HashMap<>();
        if (user == null || StringUtil.isEmpty(user.getTenantId())) {
            return resultMap;
        }

        log.info("清除数据token：{}", user);

        //清除项目、任务核心表的数据
        Map<String, Integer> taskActivityResultMap = clearTaskAndActivityData(user.getTenantId());
        dealResultInfo(resultMap, taskActivityResultMap, "atmc", "项目和任务信息");

        //audc删除租户相关的数据
        Map<String, Object> audcResultMap = audcService.deleteByTenantId(user, user.getTenantId());
        if (audcResultMap != null && "0".equals(audcResultMap.get("retCode"))) {
            resultMap.put("audcCode", 200);
            resultMap.put("audcMsg", "清除快照信息成功！");
        } else {
            resultMap.put("audcCode", 500);
            resultMap.put("audcMsg", "清除快照信息失败！");
        }

        //aim删除消息租户下的设置
        Map<String, Integer> aimResultMap = aimService.deleteByTenant(user, user.getTenantId());
        dealResultInfo(resultMap, aimResultMap, "aim", "消息提醒");

        return resultMap;
    }

    /**
     * Mapper exceptions are caught and logged with their message only, so callers get {"code":
     * 500} instead of a thrown error; success yields {"code": 200}.
     */
    public Map<String, Integer> clearTaskAndActivityData(String tenantId) {
        Map<String, Integer> resultMap = new HashMap<>();
        try {
            //清除租户下项目、任务的数据
            clearSystemDataMapper.clearTaskAndActivityByTenantId(tenantId);
            log.info("清除项目、任务数据租户：{}", tenantId);
            log.info("清除项目、任务数据成功！");
            resultMap.put("code", 200);
        } catch (Exception e) {
            resultMap.put("code", 500);
            log.warn("清除项目、任务数据失败:{}", e.getMessage());
        }
        return resultMap;
    }

    /**
     * Writes key + "Code" and key + "Msg". For example, key "aim" with a map holding code 200
     * gives aimCode 200 and aimMsg "清除消息提醒成功！". A null map or any other code gives 500 and the
     * failure text.
     */
    private void dealResultInfo(Map<String, Object> infoMap, Map<String, Integer> resultMap, String key, String message) {
        if (resultMap != null && resultMap.get("code") == 200) {
            infoMap.put(key + "Code", 200);
            infoMap.put(key + "Msg", "清除" + message + "成功！");
        } else {
            infoMap.put(key + "Code", 500);
            infoMap.put(key + "Msg", "清除" + message + "失败！");
        }
    }

    /**
     * The user is passed straight to the IM service, and the returned map holds only imCode and
     * imMsg.
     */
    public Map<String, Object> removeTeamByTenantId(AuthoredUser user) {

        Map<String, Object> resultMap = new HashMap<>();

        //im删除群聊、群成员和群消息
        Map<String, Integer> imResultMap = imService.clearDataByTenantSid(user);
        dealResultInfo(resultMap, imResultMap, "im", "群聊、群成员、群消息");


        return resultMap;
    }
}
