/*
 * Persists each user's saved BI query conditions through a MyBatis-Plus mapper, scoped by user id,
 * tenant id and activity code. Callers with a blank tenant id get an empty OK response from save,
 * delete and list, and nothing is stored or read. A new condition replaces any row with the same
 * name; an existing one is updated by id. After either write, the refreshed list for the activity
 * is returned. Condition values are stored as a JSON object and read back as a Map.
 */
package com.drarenor.athena.atmc.report.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.dao.BiQueryConditionMapper;
import com.drarenor.athena.atmc.domain.bi.BiQueryConditionDO;
import com.drarenor.athena.atmc.report.entity.BiQueryConditionDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.util.Asserts;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReportCommonConditionServiceImpl implements ReportCommonConditionService {

    @Resource
    private BiQueryConditionMapper conditionMapper;

    @Autowired
    private ReportCommonConditionServiceImpl reportCommonConditionService;

    /**
     * 新条件按 userId、tenantId、activityCode、conditionName 先删后插，已有 id 的条件直接更新
     */
    @Override
    public ResponseEntity<?> saveCondition(AuthoredUser authoredUser, BiQueryConditionDTO reportQueryCondition) {
        // A blank tenant id marks the caller as external, and saving becomes a no-op that still
        // answers OK.
        if (isExternalUser(authoredUser)) {
            return ResponseEntityWrapper.wrapperOk();
        }

        // User and tenant ids sent in the DTO are overwritten, so stored rows always belong to the
        // authenticated caller.
        reportQueryCondition.setUserId(authoredUser.getUserId());
        reportQueryCondition.setTenantId(authoredUser.getTenantId());
        // A null id selects the replace-by-name insert path; any id selects the update path.
        if (null == reportQueryCondition.getId()) { //save
            BiQueryConditionDO toSaveConditionDO = convert(reportQueryCondition);
            reportCommonConditionService.doSaveCondition(toSaveConditionDO);
        } else { // update
            BiQueryConditionDO conditionDO = convert(reportQueryCondition);
            QueryWrapper<BiQueryConditionDO> updateCondition = new QueryWrapper<>();
            // The update matches on id together with the caller's user and tenant, so an id owned
            // by someone else matches no row and nothing changes.
            updateCondition.eq("id", conditionDO.getId())
                    .eq("user_id", authoredUser.getUserId())
                    .eq("tenant_id", authoredUser.getTenantId());
            conditionMapper.update(conditionDO, updateCondition);
        }
        // The response is the full condition list for the activity, read after the write.
        return queryAllConditions(authoredUser, reportQueryCondition.getActivityCode());
    }

    /**
     * The delete and insert run in one transaction that rolls back on any exception, so a failed
     * insert leaves the old row in place.
     */
    @Transactional(rollbackFor = Exception.class)
    public BiQueryConditionDO doSaveCondition(BiQueryConditionDO toSaveConditionDO) {
        QueryWrapper<BiQueryConditionDO> deleteCondition = new QueryWrapper<>();
        deleteCondition.eq("user_id", toSaveConditionDO.getUserId())
                .eq("tenant_id", toSaveConditionDO.getTenantId())
                .eq("activity_code", toSaveConditionDO.getActivityCode())
                .eq("condition_name", toSaveConditionDO.getConditionName());
        // Deleting by user, tenant, activity and name first keeps one row per name; the
        // replacement is a new row rather than an update of the old one.
        conditionMapper.delete(deleteCondition);
        conditionMapper.insert(toSaveConditionDO);
        return toSaveConditionDO;
    }

    private boolean isExternalUser(AuthoredUser authoredUser) {
        return StringUtils.isBlank(authoredUser.getTenantId());
    }

    @Override
    public ResponseEntity<?> deleteCondition(AuthoredUser authoredUser, BiQueryConditionDTO reportQueryCondition) {
        if (isExternalUser(authoredUser)) {
            return ResponseEntityWrapper.wrapperOk();
        }

        // A missing id throws IllegalStateException from Asserts before any query runs.
        Asserts.notNull(reportQueryCondition.getId(), "id must not be null.");

        QueryWrapper<BiQueryConditionDO> deleteCondition = new QueryWrapper<>();
        deleteCondition.eq("id", reportQueryCondition.getId())
                .eq("user_id", authoredUser.getUserId())
                .eq("tenant_id", authoredUser.getTenantId());
        // The body carries the number of deleted rows, which is 0 when the id is not the caller's.
        return ResponseEntityWrapper.wrapperOk(conditionMapper.delete(deleteCondition));
    }

    @Override
    public Integer deleteConditionByReportCode(String tenantId, List<String> reportCodeList) {
        // A null or empty code list returns 0 without touching the database.
        if (CollectionUtils.isEmpty(reportCodeList)) {
            return 0;
        }
        QueryWrapper<BiQueryConditionDO> deleteCondition = new QueryWrapper<>();
        // Removes conditions for every user of the tenant whose activity code is in the list.
        deleteCondition.eq("tenant_id", tenantId)
                .in("activity_code", reportCodeList);
        return conditionMapper.delete(deleteCondition);
    }

    @Override
    public ResponseEntity<?> queryAllConditions(AuthoredUser authoredUser, String activityCode) {
        if (isExternalUser(authoredUser)) {
            return ResponseEntityWrapper.wrapperOk();
        }

        // The query is built from the entity's set fields, matching the caller's user and tenant
        // plus the given activity code.
        BiQueryConditionDO queryCondition = BiQueryConditionDO.builder()
                .userId(authoredUser.getUserId())
                .tenantId(authoredUser.getTenantId())
                .activityCode(activityCode)
                .build();
        List<BiQueryConditionDO> conditions = conditionMapper.selectList(new QueryWrapper<>(queryCondition));
        List<BiQueryConditionDTO> resultList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(conditions)) {
            conditions.forEach(condition -> {
                BiQueryConditionDTO result = convert(condition);
                resultList.add(result);
            });
        }
        // When nothing matches, the response carries an empty list rather than null.
        return ResponseEntityWrapper.wrapperOk(resultList);
    }

    /**
     * The stored JSON value is turned back into a Map through its string form; a row with a null
     * value would throw here.
     */
    private BiQueryConditionDTO convert(BiQueryConditionDO conditionDO) {
        BiQueryConditionDTO conditionDTO = BiQueryConditionDTO.builder()
                .id(conditionDO.getId())
                .userId(conditionDO.getUserId())
                .tenantId(conditionDO.getTenantId())
                .activityCode(conditionDO.getActivityCode())
                .conditionName(conditionDO.getConditionName())
                .conditionValue(JsonUtils.jsonToObject(conditionDO.getConditionValue().toString(), Map.class))
                .build();
        return conditionDTO;
    }

    /**
     * The DTO's Map value is wrapped as a JSONObject for storage.
     */
    private BiQueryConditionDO convert(BiQueryConditionDTO conditionDTO) {
        BiQueryConditionDO conditionDO = BiQueryConditionDO.builder()
                .id(conditionDTO.getId())
                .userId(conditionDTO.getUserId())
                .tenantId(conditionDTO.getTenantId())
                .activityCode(conditionDTO.getActivityCode())
                .conditionName(conditionDTO.getConditionName())
                .conditionValue(JSONObject.fromObject(conditionDTO.getConditionValue()))
                .build();
        return conditionDO;
    }

    /**
     * 校验条件名称是否已存在
     *
     * @param reportQueryCondition 条件实体DTO
     * @return 校验结果：true 存在 false 不存在
     */
    @Override
    public Boolean checkConditionNameRepeat(AuthoredUser authoredUser, BiQueryConditionDTO reportQueryCondition) {

        // Unlike the other methods, this check has no external-user shortcut, so a blank tenant id
        // is queried as is.
        QueryWrapper<BiQueryConditionDO> queryCondition = new QueryWrapper<>();
        queryCondition.eq("user_id", authoredUser.getUserId())
                .eq("tenant_id", authoredUser.getTenantId())
                .eq("activity_code", reportQueryCondition.getActivityCode())
                .eq("condition_name", reportQueryCondition.getConditionName());

        // selectOne expects at most one match, which the delete-then-insert save keeps true for
        // each name.
        BiQueryConditionDO reportQueryConditionDO = conditionMapper.selectOne(queryCondition);

        return null != reportQueryConditionDO;
    }
}
