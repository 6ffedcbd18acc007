/*
 * Maintains the current tenant's list of customer tenants and, under each customer, a set of
 * detail rows holding custom ids, plus two plan rows per customer. Customer rows are keyed by
 * self_tenant_id, the caller's tenant; detail rows point to a customer through f_id, and plan rows
 * through tenant_custom_id. insertOrUpdate resolves a customer through the user service by unify
 * number, while insertV2 and update replace the detail sets wholesale after an ownership check.
 * queryList reads all three tables back into flat maps for one chosen plan.
 */
package com.drarenor.athena.atmc.multiTenant.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.dao.multiTenant.TenantCustomDetailMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantCustomMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantPlanMapper;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustom;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustomDetailData;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlan;
import com.drarenor.athena.atmc.multiTenant.model.TenantCustomDto;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TenantCustomService {

    @Autowired
    private TenantCustomMapper tenantCustomMapper;

    @Autowired
    EnvProperties envProperties;

    @Autowired
    private TenantPlanMapper tenantPlanMapper;

    @Autowired
    private TenantCustomDetailMapper tenantCustomDetailMapper;

    @Autowired
    private UserService userService;

    /**
     * 通过统一编号查询是否存在该客户，若存在则更新，否则新增
     * @param unifyNumber
     * @param customTenantKey
     * @param user
     * @return
     */
    public TenantCustom insertOrUpdate(String unifyNumber,String customTenantKey,AuthoredUser user){
        // Stays null, and is returned as null, when the lookup call is not OK or the returned data
        // does not report the customer as existing.
        TenantCustom tenantCustom=null;
        ResponseEntity<Map> responseEntity=userService.invoiceTaxno(unifyNumber,user);
        if(responseEntity.getStatusCode()== HttpStatus.OK){
            Object dataObj = Optional.ofNullable(responseEntity.getBody()).map(item -> item.get("data")).orElse(null);
            // The data object is serialised and parsed again so that whatever shape the body holds
            // ends up as a plain map.
            Map<String, String> dataMap = JsonUtils.jsonToObject(JsonUtils.objectToString(dataObj), Map.class);
            // The flag is compared as the text "true" in any letter case, so a missing key counts
            // as not existing.
            if("true".equalsIgnoreCase(dataMap.get("exit"))){
                String tenantName=dataMap.get("tenantName");
                String tenantId=dataMap.get("tenantId");
                // String.valueOf keeps a numeric sid as text; a missing sid is stored as "null".
                String tenantSid=String.valueOf(dataMap.get("tenantSid"));
                Map<String,Object> paramMap=new HashMap<>();
                paramMap.put("self_tenant_id",user.getTenantId());
                paramMap.put("custom_tenant_id",tenantId);
                // The pair of caller tenant and customer tenant identifies the row, so the same
                // customer is never added twice through this path.
                List<TenantCustom> customList = tenantCustomMapper.selectByMap(paramMap);
                if(customList!=null&&customList.size()>0){
                    tenantCustom = updateTenantCustom(customList.get(0), unifyNumber, customTenantKey,tenantName);
                }else{
                    tenantCustom=new TenantCustom();
                    tenantCustom.setId(SnowflakeIdWorker.getInstance().newId());
                    tenantCustom.setSelfTenantId(user.getTenantId());
                    tenantCustom.setUnifyNumber(unifyNumber);
                    tenantCustom.setCustomTenantId(tenantId);
                    tenantCustom.setCreateDate(LocalDateTime.now());
                    tenantCustom.setCustomTenantName(tenantName);
                    tenantCustom.setCustomTenantSid(tenantSid);
                    tenantCustomMapper.insert(tenantCustom);
                    // A detail row is written only when a key is supplied; without one the
                    // customer is stored with no details.
                    if(!StringUtils.isEmpty(customTenantKey)){
                        TenantCustomDetailData detailData=new TenantCustomDetailData();
                        detailData.setId(SnowflakeIdWorker.getInstance().newId());
                        detailData.setFId(tenantCustom.getId());
                        detailData.setCustomId(customTenantKey);
                        detailData.setCreateDate(LocalDateTime.now());
                        tenantCustomDetailMapper.insert(detailData);
                        tenantCustom.setCustomTenantKey(customTenantKey);
                    }
                }
            }
        }
        return tenantCustom;
    }

    /**
     * Refreshes only the unify number and name; the stored tenant sid is left as it was. The key
     * is added only when no detail row with the same f_id and custom_id exists, and
     * customTenantKey is set on the returned object only in that case.
     */
    private TenantCustom updateTenantCustom(TenantCustom tenantCustom,String unifyNumber,String customTenantKey,String customTenantName){
        tenantCustom.setUnifyNumber(unifyNumber);
        tenantCustom.setCustomTenantName(customTenantName);
        tenantCustomMapper.updateById(tenantCustom);
        if(!StringUtils.isEmpty(customTenantKey)){
            Map<String,Object> paramMap=new HashMap<>();
            paramMap.put("f_id",tenantCustom.getId());
            paramMap.put("custom_id",customTenantKey);
            List<TenantCustomDetailData> dataList=tenantCustomDetailMapper.selectByMap(paramMap);
            if(dataList==null||dataList.size()==0){
                TenantCustomDetailData detailData=new TenantCustomDetailData();
                detailData.setId(SnowflakeIdWorker.getInstance().newId());
                detailData.setFId(tenantCustom.getId());
                detailData.setCustomId(customTenantKey);
                detailData.setCreateDate(LocalDateTime.now());
                tenantCustomDetailMapper.insert(detailData);
                tenantCustom.setCustomTenantKey(customTenantKey);
            }
        }

        return tenantCustom;
    }

    /**
     * v2版本的api，支持批量插入租户以及key
     * @param dtoList
     * @param user
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public int insertV2(List<TenantCustomDto> dtoList, AuthoredUser user) {
        // Each entry either creates a new customer (no id) or edits an existing one (id given);
        // both paths then replace its detail set. The whole batch runs in one transaction, so an
        // exception undoes every entry.
        for (TenantCustomDto tempDto : dtoList) {
            long id;
            if (Objects.isNull(tempDto.getId())){
                id = SnowflakeIdWorker.getInstance().newId();
                TenantCustom tenantCustom = new TenantCustom();
                tenantCustom.setId(id);
                tenantCustom.setSelfTenantId(user.getTenantId());
                tenantCustom.setUnifyNumber(tempDto.getUnifyNumber());
                tenantCustom.setCustomTenantId(tempDto.getTenantId());
                tenantCustom.setCreateDate(LocalDateTime.now());
                tenantCustom.setCustomTenantName(tempDto.getTenantName());
                tenantCustomMapper.insert(tenantCustom);
                // 初始化白名单新增ab方案数据
                insertDefaultPlan(id);
            }else {
                id=tempDto.getId();
                // Ids not owned by the caller's tenant are skipped silently, so one entry cannot
                // edit another tenant's customer.
                if (!belongsToTenant(id, user)) continue;
            }
            // Details are deleted before the new ones are inserted, so the request replaces the
            // set rather than adding to it.
            deleteDetailData(id);
            String customIds = tempDto.getCustomIds();
            // An empty customIds string therefore leaves the customer with no details at all.
            if (StringUtils.isEmpty(customIds)) continue;
            batchInsertDetails(tempDto, id);
        }
        // Always 1 when no exception occurs, regardless of how many entries were written or
        // skipped.
        return 1;
    }

    /**
     * Every new customer gets exactly one plan "a" row and one plan "b" row, both with enable
     * status "N", which queryList later looks up one plan at a time.
     */
    private void insertDefaultPlan(Long custTenantId){
        TenantPlan planA=new TenantPlan();
        planA.setId(SnowflakeIdWorker.getInstance().newId());
        planA.setTenantCustomId(String.valueOf(custTenantId));
        planA.setPlan("a");
        planA.setCreateDate(LocalDateTime.now());
        planA.setModifyDate(LocalDateTime.now());
        planA.setEnableStatus("N");
        tenantPlanMapper.insert(planA);
        TenantPlan planB=new TenantPlan();
        planB.setId(SnowflakeIdWorker.getInstance().newId());
        planB.setTenantCustomId(String.valueOf(custTenantId));
        planB.setPlan("b");
        planB.setCreateDate(LocalDateTime.now());
        planB.setModifyDate(LocalDateTime.now());
        planB.setEnableStatus("N");
        tenantPlanMapper.insert(planB);
    }

    /**
     * A null id is rejected before querying; otherwise the id must match a customer row whose
     * self_tenant_id is the caller's tenant.
     */
    private boolean belongsToTenant(Long id, AuthoredUser user) {
        if (id == null) return false;
        QueryWrapper<TenantCustom> ownerQuery = new QueryWrapper<>();
        ownerQuery.eq("id", id).eq("self_tenant_id", user.getTenantId());
        return tenantCustomMapper.selectCount(ownerQuery) > 0;
    }

    /**
     * Removes every detail row under the given customer id, whatever its custom id or type.
     */
    private void deleteDetailData(Long fId){
        QueryWrapper<TenantCustomDetailData> queryWrapper=new QueryWrapper<>();
        queryWrapper.eq("f_id", fId);
        tenantCustomDetailMapper.delete(queryWrapper);
    }

    private int batchInsertDetails(TenantCustomDto tempDto, Long fId) {
        String customIds = tempDto.getCustomIds();
        // The ids are split on commas, e.g. "a,b" gives two detail rows "a" and "b", both carrying
        // the DTO's single customType; String.split drops trailing empty pieces, so "a,b," also
        // gives two.
        String[] idArrs = customIds.split(",");
        List<TenantCustomDetailData> detailList=new ArrayList<>();
        for(String tempId:idArrs){
            TenantCustomDetailData detailData=new TenantCustomDetailData();
            detailData.setId(SnowflakeIdWorker.getInstance().newId());
            detailData.setFId(fId);
            detailData.setCustomId(tempId);
            detailData.setCustomType(tempDto.getCustomType());
            detailList.add(detailData);
        }
        return tenantCustomDetailMapper.batchInsert(detailList);
    }

    @Transactional(rollbackFor = Exception.class)
    public int update(AuthoredUser user, TenantCustomDto dto) {
        Long id= dto.getId();
        // Returns 0 and changes nothing if the caller's tenant does not own the id; otherwise
        // returns the batch insert result after the old details are removed.
        if (!belongsToTenant(id, user)) return 0;
        deleteDetailData(id);
        return batchInsertDetails(dto,id);
    }

    /**
     * Checks whether the given tenant is already registered as a customer of the caller's tenant.
     */
    public boolean checkTenantExist(String tenantId,AuthoredUser user){
        String currentTenantId=user.getTenantId();
        QueryWrapper<TenantCustom> queryWrapper=new QueryWrapper<>();
        queryWrapper.eq("self_tenant_id",currentTenantId).eq("custom_tenant_id",tenantId);
        int count= tenantCustomMapper.selectCount(queryWrapper);
        return count>0;
    }

    /**
     * Builds one map per customer of the given tenant, each with id, tenantId, tenantName and
     * createTime; customIds, customType, enableStatus and plan are added only when the matching
     * rows exist.
     */
    public List<Map<String, Object>> queryList(String planStr,String tenantId) {
        QueryWrapper<TenantCustom> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("self_tenant_id", tenantId);
        List<TenantCustom> tenantList = tenantCustomMapper.selectList(queryWrapper);
        List<Map<String,Object>> customList = new ArrayList<>();
        for (TenantCustom custom : tenantList) {
            Map<String,Object> map = new HashMap<>();
            map.put("id", custom.getId());
            map.put("tenantId", custom.getCustomTenantId());
            map.put("tenantName", custom.getCustomTenantName());
            // The stored local date-time is read in the server's default time zone and turned into
            // epoch milliseconds.
            long creatTimeMils=custom.getCreateDate().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            //创建时间返回时间戳格式
            map.put("createTime", creatTimeMils);
            QueryWrapper<TenantCustomDetailData> detailQuery = new QueryWrapper<>();
            detailQuery.eq("f_id",custom.getId());
            List<TenantCustomDetailData> detailList = tenantCustomDetailMapper.selectList(detailQuery);
            if(detailList!=null && !detailList.isEmpty()) {
                List<String> idList = detailList.stream().map(x -> x.getCustomId()).collect(Collectors.toList());
                // Detail rows "a" and "b" are reported as customIds "a,b".
                String idStr = StringUtils.join(idList.toArray(), ",");
                map.put("customIds", idStr);
                // The type is read from the first detail row only, matching batchInsertDetails,
                // which writes one type for the whole set.
                int customType = detailList.get(0).getCustomType();
                map.put("customType", customType);
            }
            //获取客户联合tenantId、方案plan，返回该方案是否开启
            QueryWrapper<TenantPlan> planQuery = new QueryWrapper<>();
            planQuery.eq("tenant_custom_id",custom.getId());
            planQuery.eq("plan",planStr);
            // Looks up the single plan row for this customer and the requested plan letter.
            TenantPlan plan = tenantPlanMapper.selectOne(planQuery);
            // Customers without a row for this plan get no enableStatus or plan keys in their map.
            if(null!=plan){
                map.put("enableStatus", plan.getEnableStatus());
                map.put("plan", plan.getPlan());
            }
            customList.add(map);
        }
        return customList;
    }
}
