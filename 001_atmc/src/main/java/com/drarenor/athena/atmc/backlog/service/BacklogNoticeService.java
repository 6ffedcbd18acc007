package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.http.domain.Backlog;

import java.util.List;

/**
 * @Description：backlog模块，通知处理逻辑
 */
public interface BacklogNoticeService {

	/**
	 * 根据PTM工作单查询backlog
	 */
	Backlog getBacklogByWorkItemIdForPTM(BacklogPerformer backlogPerformer, Long workItemId);

	/**
	 * 批量发送提醒
	 */
	void batchRemind(List<BacklogPerformer> backlogPerformers, AuthoredUser authoredUser);

}
