/*
 * Static helpers for calendar team and task logic: they map a task's finishing action id and
 * numeric execute state to a finished flag or a localized status label, check team existence,
 * private team type and membership, and throw permission exceptions taken from ErrorCodeEnum when
 * a check fails. The class is abstract with a private constructor, so it is used only through its
 * static methods.
 */
package com.drarenor.athena.atmc.calendar.model;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberDO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public abstract class CalendarUtil {
	//设定私有化方法，不允许实例化
	private CalendarUtil(){};
	//判断任务是否结束
	public static boolean isTaskFinished(String finishActionId, Integer executeState) {
		if(StringUtils.isNotBlank(finishActionId)){
			// Any non-blank action id other than the manual edit id counts as finished whatever
			// the state; e.g. ("a", null) returns true, while ("uibot_manual.task.edit", 0) falls
			// through to false.
			if (!Objects.equals(finishActionId,"uibot_manual.task.edit")){
				return true;
			} else if (null!= executeState && 1==executeState) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 转义任务执行状态
	 *
	 * @param finishActionId 执行动作id
	 * @param executeState 任务状态：0:仍待执行,1:已执行，2：已删除
	 * @return
	 */
	public static String translateTaskExecuteState(String finishActionId, Integer executeState) {
		// Stays empty for a blank action id, for the manual edit id unless the state is 1, and for
		// states outside 0 to 2, e.g. state 3 yields an empty string.
		String executeStateStr = StringUtils.EMPTY;

		if(StringUtils.isNotBlank(finishActionId)){
			//定时任务手工:
			if (Objects.equals(finishActionId, "uibot_manual.task.edit")) {
				if (null!= executeState && 1==executeState) {
					executeStateStr = MessageUtils.getMessageByCurrentLanguage("{\"zh_CN\":\"已执行\",\"zh_TW\":\"已執行\",\"en_US\":\"executed\"}");
				}
			} else {
				//非定时任务手工用任务状态转义
				if (null==executeState) {
					// 如若未执行状态为空， 则等于 0， 未执行状态
					executeStateStr = MessageUtils.getMessageByCurrentLanguage("{\"zh_CN\":\"未执行\",\"zh_TW\":\"未執行\",\"en_US\":\"Unexecuted\"}");
				}else if (2==executeState) {
					executeStateStr = MessageUtils.getMessageByCurrentLanguage("{\"zh_CN\":\"已删除\",\"zh_TW\":\"已刪除\",\"en_US\":\"Delete\"}");
				}else if (1==executeState) {
					executeStateStr = MessageUtils.getMessageByCurrentLanguage("{\"zh_CN\":\"已执行\",\"zh_TW\":\"已執行\",\"en_US\":\"executed\"}");
				}else if (0==executeState) {
					// State 0 gets the same label as a null state above.
					executeStateStr = MessageUtils.getMessageByCurrentLanguage("{\"zh_CN\":\"未执行\",\"zh_TW\":\"未執行\",\"en_US\":\"Unexecuted\"}");
				}
			}
		}
		return executeStateStr;
	}

	/**
	 * 团队不存在则抛错
	 * @param isTeamNotExist
	 */
	public static final void alterTeamNotExist(boolean isTeamNotExist) {
		if (isTeamNotExist) {
			throw ErrorCodeEnum.CALENDAR_TEAM_NOT_EXIST.getPermissionException();
		}
	}

	/**
	 * 团队为私人团队则抛错
	 * @param teamType
	 * @param errorCodeEnum
	 */
	public static final void checkIsPrivateTeam(int teamType, ErrorCodeEnum errorCodeEnum) {
		// The caller chooses which error code is thrown, so each use site can report its own
		// reason.
		if (isPrivateTeam(teamType)) {
			throw errorCodeEnum.getPermissionException();
		}
	}

	/**
	 * 判断当前团队是否私人团队
	 * @param teamType
	 * @return
	 */
	public static final boolean isPrivateTeam(int teamType) {
		return CalendarConstants.TeamType.TYPE_PRIVATE == teamType;
	}

	/**
	 * 当前用户不是团队成员则抛错
	 * @param userId
	 * @param teamMembers
	 */
	public static void checkIsTeamMemberByUserId(String userId, List<CalendarTeamMemberDO> teamMembers) {
		if (!isTeamMemberByUserId(userId, teamMembers)) {
			throw ErrorCodeEnum.CALENDAR_NOT_TEAM_MEMBER.getPermissionException();
		}
	}

	/**
	 * 判断当前用户是否团队成员
	 * @param userId
	 * @param teamMembers
	 * @return
	 */
	public static boolean isTeamMemberByUserId(String userId, List<CalendarTeamMemberDO> teamMembers) {
		if (CollectionUtils.isEmpty(teamMembers)) {
			return false;
		}

		// StringUtils.equals is null-safe, so a null userId matches a member whose memberUserId is
		// also null instead of throwing.
		return teamMembers.stream()
			.filter(teamMember -> StringUtils.equals(userId, teamMember.getMemberUserId()))
			.findAny()
			.isPresent();
	}

	/**
	 * 从成员列表中找出对应成员信息
	 * @param userId
	 * @param teamMembers
	 * @return
	 */
	public static CalendarTeamMemberDO findTeamMemberByUserId(String userId, List<CalendarTeamMemberDO> teamMembers) {
		// Returns null both for an empty or null list and when no member matches, so callers
		// cannot tell the two apart; if a user appears twice, the first match in list order wins.
		if (CollectionUtils.isEmpty(teamMembers)) {
			return null;
		}

		return teamMembers.stream()
			.filter(teamMember -> StringUtils.equals(userId, teamMember.getMemberUserId()))
			.findFirst()
			.orElse(null);
	}

	/**
	 * 判断是否当前任务班表任务
	 * @param tmTaskId
	 * @return
	 */
	public static boolean isCalendarTaskJungleByTmTaskId(String tmTaskId) {
		// Exact, case-sensitive comparison; a null id returns false.
		return Objects.equals("__uibot__", tmTaskId);
	}

}
