/*
 * Works out how a task is handed over to a customer tenant ("plan" of card, email or detect) and
 * keeps per-customer plan records. getActivityPlan reads the plans the current tenant has enabled
 * and resolves the customer link by unify number or custom tenant key. When a unify number matches
 * nothing, it creates the link through TenantCustomService. It then calls dealTeantPlan, which on
 * first use creates a DAP authorization and stores plans a and b through insert, before
 * getCustomEmpower compares both tenants' enabled plans. A missing link, a failed creation or a
 * failed authorization each fall back to plan "email".
 */
package com.drarenor.athena.atmc.multiTenant.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.dao.multiTenant.TenantCustomMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantPlanEmpowerMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantPlanMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.dap.DapService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustom;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlan;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlanEmpower;
import com.github.pagehelper.util.StringUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantPlanService{

    @Autowired
    private TenantPlanMapper tenantPlanMapper;

    @Autowired
    private TenantCustomMapper customMapper;

    @Autowired
    private TenantPlanEmpowerMapper tenantPlanEmpowerMapper;

    @Autowired
    private TenantCustomService customService;
    @Autowired
    EnvProperties envProperties;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private UserService userService;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private DapService dapService;

    /**
     * 保存租户自行服务/未建企业关联服务转换记录
     * @param plan
     * @param enableStatus
     * @param tenantCustomId
     * @return
     */
    public int insert(String plan, String enableStatus, String tenantCustomId){
        int result = -1;
        TenantPlan tenantPlan = new TenantPlan();
        // The key comes from the snowflake worker here, so the row is complete before insert;
        // tenantCustomId is its only link to the customer record.
        tenantPlan.setId(SnowflakeIdWorker.getInstance().newId());
        tenantPlan.setPlan(plan);
        tenantPlan.setEnableStatus(enableStatus);
        tenantPlan.setCreateDate(LocalDateTime.now());
        tenantPlan.setTenantCustomId(tenantCustomId);
        // The result is the mapper's affected-row count, which replaces the initial -1.
        result = tenantPlanMapper.insert(tenantPlan);
        return result;
    }

    /**
     * 更新租户自行服务/未建企业关联服务是否开启状态
     * @param tenantId 租户ID: only a row of this tenant is updated
     * @param id 租户自行服务/未建企业关联服务转换流水ID
     * @param enableStatus 是否启用
     * @return
     */
    public int updateStatus(String tenantId, Long id, String enableStatus){
        // -1 comes back untouched when id is null or enableStatus is empty, so callers can tell a
        // skipped update from one that matched 0 rows.
        int result = -1;
        if(id != null && StringUtils.isNotEmpty(enableStatus)){
            TenantPlan tenantPlan = new TenantPlan();
            tenantPlan.setEnableStatus(enableStatus);
            // Only enableStatus is set on the entity, so with MyBatis-Plus's default non-null
            // field strategy the other columns of the matched row keep their values.
            result = tenantPlanMapper.update(tenantPlan, new QueryWrapper<TenantPlan>().eq("id", id).eq("tenant_id", tenantId));
        }
        return result;
    }

    /**
     * 根据租户ID和方案查询租户自行服务/未建企业关联服务启用数据
     * @param tenantId
     * @param plan
     * @return
     */
    public List<TenantPlan> findByTenantAndPlan(String tenantId, String plan){
        // Either empty argument gives null rather than an empty list, so callers must null-check
        // the result.
        if(!StringUtil.isEmpty(tenantId) && !StringUtils.isEmpty(plan)){
            QueryWrapper queryWrapper = new QueryWrapper();
            queryWrapper.eq("tenant_id",tenantId);
            queryWrapper.eq("plan",plan);
            return tenantPlanMapper.selectList(queryWrapper);
        }
        return null;
    }

    /**
     * 获取转办方案
     * @param user 当前登录人
     * @param unifyNumber 统一编号
     * @param customTenantKey 临时租户ID
     * @param tmTaskId 流程ID
     * @return
     */
    public Map<String,String> getActivityPlan(AuthoredUser user, String unifyNumber, String customTenantKey, String tmTaskId,String activityId, String emailAddress){
        // On the paths that reach dealTeantPlan, this map is replaced wholesale by the one it
        // returns.
        Map<String, String> resultMap = new HashedMap();
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("tenant_id",user.getTenantId());
        List<TenantPlanEmpower> tenantPlanEmpowers = tenantPlanEmpowerMapper.selectByMap(queryMap);  //查询当前企业启用了哪些转办方案
        // With no empower rows for the current tenant, the result holds only plan=email and no
        // customer keys.
        if(tenantPlanEmpowers != null && tenantPlanEmpowers.size() > 0){
            List<String> selfTenantPlans = new ArrayList<>();
            for (TenantPlanEmpower tenantPlanEmpower : tenantPlanEmpowers){
                selfTenantPlans.add(tenantPlanEmpower.getEmpowerPlan());
            }
            // These stay empty on the email fallbacks but are still written into the result below.
            String tenantCustomId = "";
            String customTenantId = "";
            String customTenantName = "";
            String customTenantSid = "";
            //步骤1：根据统一编号在自己的数据库查询关联表是否存在信息
            if (StringUtils.isNotEmpty(unifyNumber)) {
                // The same map is reused, so clearing drops the tenant_id key and the customer
                // lookup is keyed only by self tenant and unify number.
                queryMap.clear();
                queryMap.put("self_tenant_id",user.getTenantId());
                queryMap.put("unify_number",unifyNumber);
                List<TenantCustom> customList = customMapper.selectByMap(queryMap);
                if(customList != null && customList.size() > 0){//步骤2:若非空，处理客户租户的转办方案
                    // When several links match, only the first row is used.
                    tenantCustomId = customList.get(0).getId().toString();
                    customTenantId = customList.get(0).getCustomTenantId();
                    customTenantName = customList.get(0).getCustomTenantName();
                    customTenantSid = customList.get(0).getCustomTenantSid();
                    resultMap = dealTeantPlan(user, customTenantId, tmTaskId, unifyNumber, selfTenantPlans, customTenantName, tenantCustomId, activityId, emailAddress);
                }else{//步骤3:若为空，则新增客户租户并处理转办方案，新建失败的，则返回转email
                    // A null return is treated as a failed creation and yields plan=email.
                    TenantCustom tenantCustom = customService.insertOrUpdate(unifyNumber, customTenantKey, user);
                    if(tenantCustom != null){
                        tenantCustomId = tenantCustom.getId().toString();
                        customTenantId = tenantCustom.getCustomTenantId();
                        customTenantName = tenantCustom.getCustomTenantName();
                        customTenantSid = tenantCustom.getCustomTenantSid();
                        resultMap = dealTeantPlan(user, customTenantId, tmTaskId, unifyNumber, selfTenantPlans, customTenantName, tenantCustomId, activityId, emailAddress);
                    }else{
                        resultMap.put("plan","email");
                    }
                }
            }else if(StringUtils.isNotEmpty(customTenantKey)){
                // The key is used only when unifyNumber is empty, and a miss here creates nothing;
                // it just falls back to email.
                List<TenantCustom> customList = customMapper.findByCustomId(customTenantKey, user.getTenantId());
                if(customList != null && customList.size() > 0){//若非空，处理客户租户的转办方案
                    tenantCustomId = customList.get(0).getId().toString();
                    customTenantId = customList.get(0).getCustomTenantId();
                    customTenantName = customList.get(0).getCustomTenantName();
                    customTenantSid = customList.get(0).getCustomTenantSid();
                    resultMap = dealTeantPlan(user, customTenantId, tmTaskId, unifyNumber, selfTenantPlans, customTenantName, tenantCustomId, activityId, emailAddress);
                }else{
                    resultMap.put("plan","email");
                }
            }else{
                resultMap.put("plan","email");
            }
            // These three keys are added on every path inside this branch, after the plan is
            // settled, including fallbacks where they are empty.
            resultMap.put("customTenantId",customTenantId);
            resultMap.put("customTenantSid",customTenantSid);
            resultMap.put("customTenantName",customTenantName);
        }else{
            resultMap.put("plan","email");
        }
        return resultMap;
    }

    /**
     * Existing plan rows for tenantCustomId mark that authorization was already created, so the
     * DAP call is skipped and plans are compared directly. Otherwise the task's appId comes from
     * ThemeMapService and an authorization is created with the user's token. An empty appId throws
     * a business exception that ends getActivityPlan, and a failed authorization gives plan=email.
     */
    private Map<String, String> dealTeantPlan(AuthoredUser user, String customTenantId, String tmTaskId, String unifyNumber, List<String> selfTenantPlans, String customTenantName, String tenantCustomId, String activityId, String emailAddress){
        Map<String, String> resultMap = new HashMap<>();
        user.getTenantId();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("tenant_custom_id",tenantCustomId);
        List<TenantPlan> tenantPlanList = tenantPlanMapper.selectByMap(paramMap);
        if(tenantPlanList != null && tenantPlanList.size() > 0){
            resultMap = getCustomEmpower(customTenantId, selfTenantPlans, activityId, user, emailAddress);
        }else {
            Map<String, String> appInfoMap = themeMapService.getAppId(tmTaskId);
            String appId = appInfoMap.get("appId");
            if(StringUtils.isEmpty(appId)){
                throw ErrorCodeEnum.NO_FIND_DATA_PROVIDER_APP_ID.getBusinessException();
            }
            boolean isCreate = dapService.createAuthorization(customTenantId, appId, user.getToken());
            if(isCreate){
                // 授权创建成功后，为该客户租户关联记录a、b两种方案
                insert("a","Y", tenantCustomId);
                insert("b","Y", tenantCustomId);
                resultMap = getCustomEmpower(customTenantId, selfTenantPlans, activityId, user, emailAddress);
            }else{
                resultMap.put("plan","email");
            }
        }
        return resultMap;
    }

    /**
     * Compares the current tenant's plans with the customer tenant's empower rows and always
     * returns plan and relatedTask keys; actualPerformId is present only with card. Example: self
     * {a,b} and customer {b} first asks getRelatedTask, giving detect if it is non-empty.
     * Otherwise the customer user is found by email address, giving card if one is found and email
     * if not.
     */
    private Map<String, String> getCustomEmpower(String customTenantId, List<String> selfTenantPlans, String activityId, AuthoredUser user, String emailAddress){
        Map<String, String> resultMap = new HashMap<>();
        String result = "";
        String relatedTask = "";
        Map<String, Object> queryMap = new HashedMap();
        queryMap.put("tenant_id",customTenantId);
        List<TenantPlanEmpower> tenantPlanEmpowers = tenantPlanEmpowerMapper.selectByMap(queryMap);  //查询客户企业启用了哪些转办方案
        if(tenantPlanEmpowers != null && tenantPlanEmpowers.size() > 0){
            List<String> customTenantPlans = new ArrayList<>();
            for (TenantPlanEmpower tenantPlanEmpower : tenantPlanEmpowers){
                customTenantPlans.add(tenantPlanEmpower.getEmpowerPlan());
            }
            // Self with a only: card when a customer user matches the email address, else email.
            if(selfTenantPlans.contains("a") && !selfTenantPlans.contains("b")){
                // 自身只启用了a, 能找到实际执行人则返回card, 否则返回email
                if(customTenantPlans.size() == 0){
                    result = "email";
                }else{
                    String actualPerformId = userService.getActualPerformId(customTenantId, emailAddress, user);
                    if(StringUtils.isNotEmpty(actualPerformId)){
                        resultMap.put("actualPerformId",actualPerformId);
                        result = "card";
                    }else{
                        result = "email";
                    }
                }
            }else if((!selfTenantPlans.contains("a") && selfTenantPlans.contains("b")) || (selfTenantPlans.contains("a") && selfTenantPlans.contains("b"))){
                // 自身启用了b（可同时启用a）, 按客户企业启用的方案决定返回card/email/detect
                if(customTenantPlans.size() == 1 && "a".equals(customTenantPlans.get(0))){
                    String actualPerformId = userService.getActualPerformId(customTenantId, emailAddress, user);
                    if(StringUtils.isNotEmpty(actualPerformId)){
                        resultMap.put("actualPerformId",actualPerformId);
                        result = "card";
                    }else{
                        result = "email";
                    }
                }else if(customTenantPlans.size() == 1 && "b".equals(customTenantPlans.get(0))){
                    relatedTask = themeMapService.getRelatedTask(user, customTenantId, activityId);
                    if(StringUtils.isNotEmpty(relatedTask)){
                        result = "detect";
                    }else{
                        String actualPerformId = userService.getActualPerformId(customTenantId, emailAddress, user);
                        if(StringUtils.isNotEmpty(actualPerformId)){
                            resultMap.put("actualPerformId",actualPerformId);
                            result = "card";
                        }else{
                            result = "email";
                        }
                    }
                }else if(customTenantPlans.size() == 2){
                    result = "detect";
                }
            }
        }else{
            result = "email";
        }
        // If self has neither a nor b, or the customer rows fit no branch (such as three rows or a
        // single other value), plan is the empty string.
        resultMap.put("plan",result);
        resultMap.put("relatedTask",relatedTask);
        return resultMap;
    }

    /**
     * 获取企业名称
     * @param customTenantId
     * @return
     */
    private String getCustomTenantName(String customTenantId){
        String tenantName = "";
        if(StringUtils.isEmpty(customTenantId)){
            return tenantName;
        }
        Map<String, Object> queryMap = new HashedMap();
        queryMap.put("custom_tenant_id",customTenantId);
        List<TenantCustom> customList = customMapper.selectByMap(queryMap);
        if(customList != null && customList.size() > 0){
            tenantName = customList.get(0).getCustomTenantName();
        }
        return tenantName;
    }

}
