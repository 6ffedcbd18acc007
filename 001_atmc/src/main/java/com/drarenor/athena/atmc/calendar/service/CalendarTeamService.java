package com.drarenor.athena.atmc.calendar.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.calendar.model.AdminSuccessorDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamMemberDTO;
import com.drarenor.athena.atmc.calendar.model.CheckRepeatTaskDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;

import java.util.List;

/**
 * 模块: 小微任务&运营活动
 */
public interface CalendarTeamService {
	/**
	 * 新增团队-自动确认同名团队
	 *
	 * @param authoredUser  授权用户
	 * @param calendarTeamDTO 团队
	 */
	CalendarTeamDTO saveTeamMember(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO);

	/**
	 * @param authoredUser    当前用户
	 * @param userId          查询团队指定的用户id，用于获取其参与的团队列表
	 * @param onlyOwnerTeam   是否仅仅拥有者团队
	 * @param excludePrivateTeam 是否排除个人团队
	 * @return
	 * @Description 获取团队列表
	 */
	List<CalendarTeamDTO> queryAllTeam(AuthoredUser authoredUser, String userId , Boolean onlyOwnerTeam, Boolean excludePrivateTeam);

	/**
	 * @param user
	 * @Description 获取团队列表
	 */
	List<CalendarTeamDTO> queryAllTeamMember(AuthoredUser user);

	/**
	 * 判断活动/小微任务 是否已存在
	 * @return
	 */
	Boolean checkTeamExistByName(AuthoredUser authoredUser,CalendarTeamDTO teamDTO);

	/**
	 * 分配实务至成员行事历
	 * @param authoredUser
	 * @param teamId
	 * @param teamMemberWorkItemDOList
	 * @return
	 */
	List<CalendarTeamMemberWorkItemDO> assignWorkItemToMember(AuthoredUser authoredUser, Long teamId, List<CalendarTeamMemberWorkItemDO> teamMemberWorkItemDOList);

	/**
	 * 删除分配成员行事历的实务
	 * @param authoredUser
	 * @param teamId
	 * @param memberUserId
	 * @param workItemId
	 * @return 删除成功数量
	 */
	Integer deleteMemberWorkItem(AuthoredUser authoredUser, Long teamId, String memberUserId, Long workItemId);

	/**
	 * 获取团队行事历实务列表
	 * @param authoredUser
	 * @param teamId
	 * @param memberUserId
	 * @param startTime 开始时间-排除开始时间
	 * @param endTime 结束时间-包含结束时间
	 * @param sortField 升降序字段，升序字段必须为按~(~字段)，降序字段必须为按-(-字段)
	 * @param settlementOnly 仅已结算
	 * @return
	 */
	List<TaskCardDTO> getTeamMemberWorkItemList(AuthoredUser authoredUser, Long teamId, String memberUserId, String startTime, String endTime, String sortField, Boolean settlementOnly);

	/**
	 * 检查实务是否存在于用户的团队行事历
	 * @param authoredUser
	 * @param executorId
	 * @param backlogId
	 * @return
	 */
	boolean checkWorkItemExistInUserTeam(AuthoredUser authoredUser, String executorId, Long backlogId);

	/**
	 * 检查确认保存团队
	 * @param authoredUser
	 * @param calendarTeamDTO
	 */
	CalendarTeamDTO saveAndCheckTeam(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO);

	/**
	 * 角色管理-转让团队
	 * @param authoredUser
	 * @param currentTeamId
	 * @param inheritor
	 */
	CalendarTeamDTO transferTeam(AuthoredUser authoredUser, Long currentTeamId, AdminSuccessorDTO inheritor);

	/**
	 * 角色管理-退出团队
	 * @param authoredUser
	 * @param currentTeamId
	 * @param inheritor
	 */
	void quitTeam(AuthoredUser authoredUser, Long currentTeamId, AdminSuccessorDTO inheritor);

	/**
	 * 角色管理-解散团队
	 * @param authoredUser
	 * @param currentTeamId
	 */
	void disbandTeam(AuthoredUser authoredUser, Long currentTeamId);

	/**
	 * 具体排程设定-设定重复任务时间-包含摘要
	 * @param authoredUser
	 * @param checkRepeatTaskDTO
	 * @return
	 */
	CheckRepeatTaskDTO checkRepeatTask(AuthoredUser authoredUser, CheckRepeatTaskDTO checkRepeatTaskDTO);

	/**
	 * 班表设定打卡状态
	 * @param authoredUser
	 * @param calendarTeamMemberDTO
	 */
	void checkInTeam(AuthoredUser authoredUser, CalendarTeamMemberDTO calendarTeamMemberDTO);

	/**
	 * 设定用户当前团队为默认团队
	 * @param authoredUser
	 * @param defaultTeamId
	 */
	void setDefaultTeam(AuthoredUser authoredUser, Long defaultTeamId);

	/**
	 * 重置用户当前团队为默认团队
	 * @param authoredUser
	 * @param receiverId
	 */
	void resetDefaultTeam(AuthoredUser authoredUser, Long receiverId);

	/**
	 * 批量转移执行者，用户离岗交班时调用
	 * @param workItemIdList
	 * @param operatorId
	 * @param executorId
	 */
	void handoverWorkItemPerformer(List<Long> workItemIdList, String operatorId, String executorId);

	/**
	 * 查询用户团队列表，当前用户可见的团队列表
	 * @param authoredUser
	 * @return
	 */
	List<CalendarTeamDTO> queryUserTeam(AuthoredUser authoredUser);

	/**
	 * 查询团队成员列表
	 * @param authoredUser
	 * @param teamId
	 * @return
	 */
	List<CalendarTeamMemberDTO> queryMemberByTeamId(AuthoredUser authoredUser, Long teamId);
}
