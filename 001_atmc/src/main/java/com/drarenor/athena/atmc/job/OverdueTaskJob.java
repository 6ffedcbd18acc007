/*
 * A Quartz job that runs when a backlog goes overdue and makes overdue workitems for it. It first
 * clears the auth context and installs the user from job data. It then copies each open original
 * workitem of the backlog's activity step into a new unclaimed overdue workitem for the task's
 * person in charge. If that person, or one of the first workitem's assistants, is the person in
 * charge, the copy goes to their direct supervisor from EOC instead. Finally, any assistants are
 * carried over, either onto the step or as an assistant plan on the last inserted workitem. A
 * closed or missing backlog makes the job delete itself.
 */
package com.drarenor.athena.atmc.job;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.datasource.domain.OverduePlanType;
import com.drarenor.athena.atmc.datasource.service.BpmDataSourceService;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class OverdueTaskJob extends QuartzJobBean {
	@Autowired
	private BacklogMapper backlogMapper;
	@Autowired
	private TaskMapper taskMapper;

	@Autowired
	BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
	@Autowired
	EocService eocService;
	@Autowired
	BpmDataSourceService bpmDataSourceService;

	@Override
	protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		try {
			doJob(jobExecutionContext);
		} catch (Exception ex) {
			// 将异常信息输出到日志中
			log.warn("[OverdueTaskJob] {}", ex);
		}
	}

	private void doJob(JobExecutionContext jobExecutionContext) throws SchedulerException {
		log.info("【逾时任务定时器开始】：{}",jobExecutionContext);
		// Clearing first keeps a user left on the pooled worker thread from being used before the
		// job-data user is set.
		AppAuthContextHolder.clearContext();
		JobDetail detail = jobExecutionContext.getJobDetail();
		Long id = detail.getJobDataMap().getLong("id");
		Backlog originalBacklog = backlogMapper.selectByIdAndNotClosed(id);
		// The self-delete uses the create-task group, not the message group that OverdueMessageJob
		// deletes from.
		if(Objects.isNull(originalBacklog)){
			// 避免重复定时
			jobExecutionContext.getScheduler().deleteJob(new JobKey(id.toString(), OverdueMessageJob.BACKLOG_OVERDUE_CREATE_TASK_GROUP));
		}else {
			Task task = taskMapper.selectById(originalBacklog.getTaskId());
			taskMapper.updateModifyDate(task.getId());
			AuthoredUser authoredUser = JsonUtils.jsonToObject(detail.getJobDataMap().getString("authoreduser"), AuthoredUser.class);
			AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

			//查询逾时待办原来的workitem
			QueryWrapper<BpmActivityWorkitem> queryWrapper = new QueryWrapper<>();
			// Excluding the overdue type, and keeping only state below 3 with no closed time,
			// selects just the live originals of the step in group 0.
			queryWrapper.eq("activity_step_id", originalBacklog.getBpmActivityStepId())
					.eq("group_id", 0L)
					.ne("type", GlobalConstant.OVERDUE_BACKLOG_TYPE)
					.lt("state", 3)
					.isNull("closed_time");
			List<BpmActivityWorkitem> oldList = bpmActivityWorkitemMapper.selectList(queryWrapper);
			//逾时代理人是否为自己
			BpmActivityWorkitem overdueWorkitem = null;
			List<TmUserResponseDto> assistUsers = null;
			boolean isChargeInPerson = false;
			//如果逾时认领，查询认领代理人是否自己
			if (CollectionUtils.isNotEmpty(oldList)) {
				// Only the first original workitem's assistants are checked; isChargeInPerson
				// becomes true when any assistant's userId equals the task's person in charge.
				BpmActivityWorkitem workitem = oldList.get(0);
				assistUsers = bpmDataSourceService.getAssistantList(workitem.getId(), authoredUser);
				isChargeInPerson = CollectionUtils.isNotEmpty(assistUsers) && assistUsers.stream().filter(c -> Objects.equals(c.getUserId(), task.getPersonInCharge()))
						.findFirst().isPresent();
			}
			for (BpmActivityWorkitem workitem:oldList) {
				// 根据原来待办通过sql生成逾时待办
				BpmActivityWorkitem wi = BpmActivityWorkitem.builder()
						.id(SnowflakeIdWorker.getInstance().newId())
						.activityStepId(originalBacklog.getBpmActivityStepId())
						.createTime(LocalDateTime.now())
						.performerId(task.getPersonInCharge())
						.performerName(task.getPersonInChargeName())
						.workitemId(UUID.randomUUID().toString().replace("-", "").toLowerCase())
						.performerType(0)  //0-用户
						.state(0)  //未认领
						.type(GlobalConstant.OVERDUE_BACKLOG_TYPE)
						.overdueWorkitemId(workitem.getId()) //原待办id，指向逾时生成的待办
						.targetTenantId(task.getTenantId())
						.build();
				// When isChargeInPerson is true this condition holds for every item, so a missing
				// supervisor stops the loop at the first item and nothing is inserted.
				if(Objects.equals(workitem.getPerformerId(),task.getPersonInCharge()) || isChargeInPerson){
					// 处理人为负责人本人或其代理人时，改由其直属主管处理
					EocDirectEmployeeDTO eocDirectEmployeeDTO = eocService.getDirectorEmployeeByUserId(task.getPersonInCharge());
					if(eocDirectEmployeeDTO==null){
						// break ends the whole loop, not just this item; copies inserted earlier
						// stay.
						break;
					}
					wi.setPerformerId(eocDirectEmployeeDTO.getUserId());
					wi.setPerformerName(eocDirectEmployeeDTO.getUserName());
				}

				bpmActivityWorkitemMapper.insert(wi);
				//逾时代办中最后一个代办  用于认领代理
				overdueWorkitem = wi;
			}

			//如果原待办被认领  新的待办也需要被继续认领
			if (CollectionUtils.isNotEmpty(oldList) && CollectionUtils.isNotEmpty(assistUsers)) {
				final BpmActivityWorkitem workitem = oldList.get(0);
				String assistJSONString = JsonUtils.objectToString(assistUsers);
				// overdueWorkitem stays null only when originals existed but the loop broke before
				// any insert; the assistants are then re-added on the step itself.
				if (overdueWorkitem == null) {
					bpmDataSourceService.addAssistant(workitem.getActivityStepId(), assistJSONString, authoredUser);
				} else {
					JSONObject data = new JSONObject();
					// The payload is {"atmc_data": [one object]}, holding the ASSISTANT plan code,
					// the last inserted workitem's performer and id, the assistant list, and an
					// empty message.
					data.put("plan_type", OverduePlanType.ASSISTANT.getCode());
					data.put("performer_id", overdueWorkitem.getPerformerId());
					data.put("performer_name", overdueWorkitem.getPerformerName());
					// assistUsers goes through its JSON string and back to produce a net.sf
					// JSONArray.
					data.put("assistant", JsonUtils.jsonToObject(assistJSONString, JSONArray.class));
					data.put("id", overdueWorkitem.getId());
					data.put("message", "");
					JSONArray jsonArray = new JSONArray();
					jsonArray.add(data);
					JSONObject atmc_data = new JSONObject();
					atmc_data.put("atmc_data",jsonArray);
					bpmDataSourceService.saveOverdueTaskDataSource(atmc_data,authoredUser,"逾時自動處理");
				}
			}
		}
	}
}
