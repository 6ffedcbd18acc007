/*
 * Turns the assistant records stored per activity definition and tenant into extra work items or
 * user lookups. dealAuxiliary reads the records through the mapper, drops those whose assistant
 * already performs, and builds and returns new BpmActivityWorkitem objects without storing them
 * here. getAssistantList reads the same records, optionally narrowed by a name fragment, as user
 * DTOs. isExistInNameList asks AuxiliaryNameService for enabled entries. Both record queries share
 * the tm_activity_id plus tenant_id condition.
 */
package com.drarenor.athena.atmc.auxiliary.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryNameService;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryService;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.dao.AuxiliaryAssistMapper;
import com.drarenor.athena.atmc.domain.AuxiliaryAssistData;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuxiliaryServiceImpl implements AuxiliaryService {

    /**
     * Status of an enabled entry of the auxiliary name list.
     */
    private static final int STATUS_ENABLED = 1;

    @Autowired
    private AuxiliaryAssistMapper auxiliaryAssistMapper;
    @Autowired
    private AuxiliaryNameService auxiliaryNameService;

    /**
     * The special assistants of the activity become work items of its step, unless the customer of the activity data
     * ("custId") is missing from the tenant's auxiliary name list; performers the event holds already are left out.
     */
    @Override
    public List<BpmActivityWorkitem> dealAuxiliary(ActivityEventDTO activityEvent, WorkitemAppendixType appendixType, AuthoredUser user) {
        List<BpmActivityWorkitem> result = new ArrayList<>();
        // Without the definition there is no tm_activity_id to query, and without the step no
        // activityStepId for new items, so an empty list is returned.
        if (activityEvent.getActivityDefine() == null || activityEvent.getBpmActivityStep() == null) {
            return result;
        }
        // custId stays null when the activity, its data or the key is missing; optString with a
        // null default keeps it null rather than empty.
        String custId = activityEvent.getBpmActivity() == null || activityEvent.getBpmActivity().getData() == null ? null
                : activityEvent.getBpmActivity().getData().optString("custId", null);
        // Example: custId null or blank skips the check and assistants are added; custId "C1" with
        // zero enabled entries for the tenant returns the empty list.
        if (StringUtils.isNotBlank(custId) && !isExistInNameList(user.getTenantId(), custId)) {
            return result;
        }
        QueryWrapper<AuxiliaryAssistData> wrapper = new QueryWrapper<>();
        wrapper.eq("tm_activity_id", activityEvent.getActivityDefine().getTmActivityId()).eq("tenant_id", user.getTenantId());
        // A null add list is treated as empty so the duplicate check below needs no null test.
        List<BpmActivityWorkitem> existing = activityEvent.getAddWorkitemList() == null ? new ArrayList<>() : activityEvent.getAddWorkitemList();
        for (AuxiliaryAssistData assist : auxiliaryAssistMapper.selectList(wrapper)) {
            // Checking result as well drops a second record with the same assistId, so each
            // performer gets at most one item; Objects.equals also treats two null ids as equal.
            boolean present = existing.stream().anyMatch(workitem -> Objects.equals(workitem.getPerformerId(), assist.getAssistId()))
                    || result.stream().anyMatch(workitem -> Objects.equals(workitem.getPerformerId(), assist.getAssistId()));
            if (present) {
                continue;
            }
            // Each item gets a fresh Snowflake id; tenantId and targetTenantId are both the user's
            // tenant, and subState carries the appendix type's value.
            result.add(BpmActivityWorkitem.builder()
                    .id(SnowflakeIdWorker.getInstance().newId())
                    .activityStepId(activityEvent.getBpmActivityStep().getId())
                    .performerId(assist.getAssistId())
                    .performerName(assist.getAssistName())
                    .tenantId(user.getTenantId())
                    .targetTenantId(user.getTenantId())
                    .subState(appendixType.getValue())
                    .createTime(LocalDateTime.now())
                    .build());
        }
        return result;
    }

    @Override
    public List<TmUserResponseDto> getAssistantList(String tmActivityId, String tenantId, String assistantName) {
        QueryWrapper<AuxiliaryAssistData> wrapper = new QueryWrapper<>();
        wrapper.eq("tm_activity_id", tmActivityId).eq("tenant_id", tenantId);
        // A blank name means no name filter; otherwise MyBatis-Plus like matches the fragment
        // anywhere in assist_name.
        if (StringUtils.isNotBlank(assistantName)) {
            wrapper.like("assist_name", assistantName);
        }
        // Only assistId and assistName are copied; the other TmUserResponseDto fields keep their
        // defaults.
        return auxiliaryAssistMapper.selectList(wrapper).stream().map(assist -> {
            TmUserResponseDto user = new TmUserResponseDto();
            user.setUserId(assist.getAssistId());
            user.setUserName(assist.getAssistName());
            return user;
        }).collect(Collectors.toList());
    }

    @Override
    public boolean isExistInNameList(String tenantId, String custId) {
        // Counts the tenant's entries with this custId whose status is STATUS_ENABLED; any count
        // above zero means the customer is listed.
        return auxiliaryNameService.countWithCondition(tenantId, custId, STATUS_ENABLED) > 0;
    }
}
