/*
 * Holds the shared save and read-mark logic for activity data changes; subclasses only supply an
 * activity's workitem ids by overriding getWorkitemList. Saving resolves those ids, loads any
 * change rows already stored for them, then inserts a row for each new workitem and updates the
 * rest, so each workitem keeps one row. Marking read sets the flag on a workitem's row.
 */
package com.drarenor.athena.atmc.activityDataChange.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.activityDataChange.model.ActivityChangeInfo;
import com.drarenor.athena.atmc.activityDataChange.model.ActivityDataChangeSaveDTO;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.dao.activityDataChange.ActivityChangeInfoMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityDataChangeParentService {

    private static final Logger log = LoggerFactory.getLogger(ActivityDataChangeParentService.class);

    @Autowired
    protected BpmActivityMapper bpmActivityMapper;

    @Autowired
    protected BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    protected PtmService ptmService;
    @Autowired
    private ActivityChangeInfoMapper activityChangeInfoMapper;

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Upserts the same changeData onto every workitem of the activity; for example ids [11, 12]
     * with a stored row only for 12 insert a row for 11 and update the row for 12.
     */
    public void saveChangeData(ActivityDataChangeSaveDTO activityDataChangeSaveDTO, AuthoredUser authoredUser){
        log.info("[saveChangeData], activityDataChangeSaveDTO: {}", JsonUtils.objectToString(activityDataChangeSaveDTO));
        Long activityId = activityDataChangeSaveDTO.getActivityId();
        if(null == activityId){
            throw ErrorCodeEnum.ACTIVITYID_EMPTY.getBusinessException();
        }

        List<Long> workitemIdList = getWorkitemList(activityId);

        // An empty list also covers this base class, whose getWorkitemList returns nothing, so
        // nothing is written and no error reaches the caller.
        if(CollectionUtils.isEmpty(workitemIdList)){
            log.warn("[ActivityChangeDataService-saveChangeData]："+messageUtils.getMessage("exception.not.find.activity.card"));
            return;
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.in("workitem_id", workitemIdList);
        List<ActivityChangeInfo> existChangeList = activityChangeInfoMapper.selectList(queryWrapper);

        // Maps workitem id to existing row id; Collectors.toMap throws IllegalStateException if
        // two stored rows share a workitem id.
        Map<Long, Long> workitemToIdMap = existChangeList.stream().collect(Collectors.toMap(ActivityChangeInfo::getWorkitemId, ActivityChangeInfo::getId));
        Set<Long> existedChangeWorkitemSet = workitemToIdMap.keySet();

        for(Long workitemId : workitemIdList){
            if(!existedChangeWorkitemSet.contains(workitemId)){
                // New rows take their tenant from the caller, so this path needs a non-null user,
                // and they start unread.
                ActivityChangeInfo activityChangeInfo = ActivityChangeInfo.builder()
                        .id(SnowflakeIdWorker.getInstance().newId())
                        .workitemId(workitemId)
                        .tenantId(authoredUser.getTenantId())
                        .changeData(activityDataChangeSaveDTO.getChangeData())
                        .source(activityDataChangeSaveDTO.getSource())
                        .hasRead(0)
                        .createDate(LocalDateTime.now())
                        .modifyDate(LocalDateTime.now())
                        .build();
                activityChangeInfoMapper.insert(activityChangeInfo);
                continue;
            }
            // Reuses the stored row's id so updateById hits that row; only changeData, hasRead and
            // modifyDate are set here, and hasRead goes back to 0 so the change reads as unread
            // again.
            ActivityChangeInfo activityChangeInfo = ActivityChangeInfo.builder()
                    .id(workitemToIdMap.get(workitemId))
                    .changeData(activityDataChangeSaveDTO.getChangeData())
                    .hasRead(0)
                    .modifyDate(LocalDateTime.now())
                    .build();
            activityChangeInfoMapper.updateById(activityChangeInfo);
        }
    }

    /**
     * Base hook returning an empty list, which makes saveChangeData a logged no-op unless a
     * subclass overrides it.
     */
    protected List<Long> getWorkitemList(Long activityId){
        return Collections.emptyList();
    }

    public void signRead(Long workitemId) {
        if(null == workitemId){
            throw ErrorCodeEnum.WORKITEMID_EMPTY.getBusinessException();
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("workitem_id", workitemId);
        // MyBatis selectOne fails if more than one row matches, so this relies on one row per
        // workitem.
        ActivityChangeInfo changeInfoDTO = activityChangeInfoMapper.selectOne(queryWrapper);
        if(null == changeInfoDTO){
            // A workitem with no change row is ignored rather than reported.
            return;
        }
        changeInfoDTO.setHasRead(1);
        changeInfoDTO.setModifyDate(LocalDateTime.now());
        activityChangeInfoMapper.updateById(changeInfoDTO);
    }
}
