package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.http.domain.Backlog;

import java.util.List;

/**
 * @Description：backlog模块，通知处理逻辑
 */
public interface BpmBacklogNoticeService {

	/**
	 * 根据工作单查询backlog
	 * @param backlogPerformer
	 * @param workItemId
	 * @return
	 */
	Backlog getBacklogByWorkItemIdForFlowEngine(BacklogPerformer backlogPerformer, Long workItemId);

	/**
	 * 批量发送提醒
	 * @param backlogPerformerList
	 * @param user
	 */
	void batchRemind(List<BacklogPerformer> backlogPerformerList, AuthoredUser user);

}
