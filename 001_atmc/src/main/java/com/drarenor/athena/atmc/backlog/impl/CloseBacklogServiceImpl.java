/*
 * Closes to-do items and announces each closure. closeAndSetActionId first looks the id up as a
 * BPM workitem. When no workitem exists, it hands the action to the PTM transform service.
 * Otherwise it closes the item through the private overload, which updates the row and posts a
 * CLOSE event on the async event bus. Around that close it also closes the other open workitems of
 * a countersign step, each child of a parent item, and the parent once no sibling child is left
 * without an action id. closeDataUniformityBacklog writes the closed state straight to one of two
 * tables and posts no event.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.enums.SignCategory;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.enentbus.BacklogMqttEvent;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloseBacklogServiceImpl implements CloseBacklogService {

    private static final Logger log = LoggerFactory.getLogger(CloseBacklogServiceImpl.class);

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    /**
     * Supplies the task card that is attached to each close event.
     */
    @Autowired
    private TodoBacklogQueryService todoBacklogQueryService;

    /**
     * Guava's AsyncEventBus hands events to its executor, so subscribers may run after the close
     * method has returned.
     */
    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * Returns the sum of rows updated by every close it performs. For example, closing a parent
     * with two open children, each update touching one row, yields 1 + 2 = 3. The PTM branch
     * returns the PTM service's count instead.
     */
    @Override
    public int closeAndSetActionId(CloseBacklogActionDTO action) {
        int result = 0;
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // A missing sub state defaults to 10 here. The mutated action then carries that value into
        // the child and parent closes built below.
        if(action.getSubState() == null){
            action.setSubState(10);
        }
        BpmActivityWorkitem wi = bpmActivityWorkitemMapper.selectById(action.getId());
        //wi等于null说明是ptm待办
        if(wi == null){
            result = closePtmBacklog(action,user);
            return result;
        }
        // step is dereferenced without a null check, so the workitem's activity step must exist.
        BpmActivityStep step = bpmActivityStepMapper.selectById(wi.getActivityStepId());
        if(Objects.equals(step.getSignType(),SignCategory.SIGNOR.getValue())){
            //会签时先把当前节点结束了
            result+=closeAndSetActionId(action,user, wi);
            // Runs after the current item is closed, so that item already carries this action id.
            // The remaining open items of the step receive the action id only if they have none.
            closeSingOrWorkitemByBpmStepId(step.getId(),action.getActionId());
        }else{
            result+=closeAndSetActionId(action,user, wi);
        }
        //如果当前待办是父待办，把子待办都结束了
        if(wi.getGroupId() == 0 && bpmActivityWorkitemMapper.selectChildCount(wi.getId()) > 0 ){
            QueryWrapper<BpmActivityWorkitem> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("group_id", wi.getId()).select("id");
            List<BpmActivityWorkitem> childWorkitemList = bpmActivityWorkitemMapper.selectList(queryWrapper);
            for (BpmActivityWorkitem childWorkitem : childWorkitemList) {
                CloseBacklogActionDTO closeAction = CloseBacklogActionDTO.builder()
                        .id(childWorkitem.getId())
                        .actionId(action.getActionId())
                        .subState(action.getSubState())
                        .build();
                // Uses the private three-argument overload, so closing a child does not cascade
                // into further children or parents.
                result+=closeAndSetActionId(closeAction,user,wi);
            }
        }
        //如果是子待办，没有未结束的子待办时把父待办结束
        if(wi.getGroupId() != 0){
            // Looks for a sibling in the same group whose action id is still empty. The current
            // item was just given the action id, so it counts only if that id is itself empty.
            BpmActivityWorkitem childWorkitem = bpmActivityWorkitemMapper.selectOneActionIdIsEmptyByGroupId(wi.getGroupId());
            if(childWorkitem == null){
                CloseBacklogActionDTO closeAction = CloseBacklogActionDTO.builder()
                        .id(wi.getGroupId())
                        .actionId(action.getActionId())
                        .subState(action.getSubState())
                        .build();
                // Closes the parent, whose id is the group id, with the same action id and sub
                // state.
                result+=closeAndSetActionId(closeAction,user,wi);
            }
        }
        return result;
    }

    @Override
    public List<BpmActivityWorkitem> closeSingOrWorkitemByBpmStepId(long bpmStepId) {
        return closeSingOrWorkitemByBpmStepId(bpmStepId, null);
    }

    /**
     * 关闭目前待办
     * @param bpmStepId
     * @return
     */
    public List<BpmActivityWorkitem> closeSingOrWorkitemByBpmStepId(long bpmStepId, String actionId) {
        List<BpmActivityWorkitem> list = new ArrayList<>();
        List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectAllByStepSqlId(bpmStepId);
        for (BpmActivityWorkitem bpmActivityWorkitem : workitemList) {
            //已关闭的不做关闭
            if (!Objects.equals(bpmActivityWorkitem.getState(), WorkitemState.COMPLETED.getValue())
                    //有子待办的不做关闭
                    && bpmActivityWorkitemMapper.selectChildCount(bpmActivityWorkitem.getId()) <= 0
                    //逾期的不做关闭
                    && !Objects.equals(bpmActivityWorkitem.getType(), GlobalConstant.OVERDUE_BACKLOG_TYPE)
                    //类型11的不做关闭
                    && !Objects.equals(bpmActivityWorkitem.getType(), 11)) {
                bpmActivityWorkitem.setState(WorkitemState.COMPLETED.getValue());
                if (StringUtils.isBlank(bpmActivityWorkitem.getActionId())) {
                    bpmActivityWorkitem.setActionId(actionId);
                }
                bpmActivityWorkitem.setRowMoidfyTime(LocalDateTime.now());
                bpmActivityWorkitemMapper.updateById(bpmActivityWorkitem);
                list.add(bpmActivityWorkitem);
            }
        }
        return list;
    }

    /**
     * Marks one row closed and then publishes a CLOSE event describing it. The update runs before
     * the event is built. Any exception while loading the task card or posting is only logged, so
     * the returned row count never depends on the event.
     */
    private int closeAndSetActionId(CloseBacklogActionDTO action,AuthoredUser user,BpmActivityWorkitem workItem){
        int result = 0;
        LocalDateTime now = LocalDateTime.now();
        UpdateWrapper<BpmActivityWorkitem> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("id",action.getId());
        updateWrapper.set("action_id",action.getActionId())
                .set("state", 3)
                .set("sub_state",action.getSubState())
                .set("closed_time", now)
                .set("row_moidfy_time", now);
        result = bpmActivityWorkitemMapper.update(null,updateWrapper);
        //发送关闭事件
        try{
            TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
            // The event gets a copy carrying the new closed values, so the caller's workItem keeps
            // its loaded state. closeAndSetActionId still reads its id and group id after this
            // call.
            BpmActivityWorkitem workItemCopy = new BpmActivityWorkitem();
            // Commons BeanUtils takes the destination first, so this copies workItem into
            // workItemCopy.
            BeanUtils.copyProperties(workItemCopy,workItem);
            workItemCopy.setState(3);
            workItemCopy.setActionId(action.getActionId());
            workItemCopy.setSubState(action.getSubState());
            workItemCopy.setClosedTime(now);
            workItemCopy.setRowMoidfyTime(now);

            BacklogMqttEvent backlogEvent = new BacklogMqttEvent(
                    BacklogEventDTO.builder().workItem(workItemCopy).taskCardDTO(taskCardDTO).build(),OperatorType.CLOSE.name(),user);
            asyncEventBus.post(backlogEvent);
        }catch (Exception ex){
            log.warn(ex.getMessage(),ex);
        }
        return result;
    }


    /**
     * PTM items are closed entirely by the PTM transform service, and no event is posted from this
     * class for them.
     */
    private int closePtmBacklog(CloseBacklogActionDTO action,AuthoredUser user){
        return ptmBacklogTransformService.closeBacklog(action);
    }

    @Override
    public int closeDataUniformityBacklog(CloseBacklogActionDTO action){
        if(!Objects.equals(action.getDataFrom(), "PTM")){
            UpdateWrapper<BpmActivityWorkitem> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("id",action.getId());
            updateWrapper.set("action_id",action.getActionId())
                    .set("state", 3)
                    .set("sub_state",action.getSubState())
                    .set("closed_time", LocalDateTime.now())
                    .set("row_moidfy_time", LocalDateTime.now());
            return bpmActivityWorkitemMapper.update(null,updateWrapper);
        }else{
            UpdateWrapper<PtmBacklog> updateWrapper = new UpdateWrapper<>();
            // PTM rows are matched on backlog_id and flagged closed = 1 instead of receiving a
            // state and sub state.
            updateWrapper.eq("backlog_id",action.getId());
            updateWrapper.set("action_id",action.getActionId())
                    .set("closed",1)
                    .set("closed_time",LocalDateTime.now())
                    .set("modify_date",LocalDateTime.now());
            return ptmBacklogMapper.update(null,updateWrapper);
        }
    }
}
