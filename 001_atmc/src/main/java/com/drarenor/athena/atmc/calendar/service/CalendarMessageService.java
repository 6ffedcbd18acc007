package com.drarenor.athena.atmc.calendar.service;

import java.util.List;

/**
 * 模块: 小微任务&运营活动
 * 功能描述: 实务清单团队相关消息发送服务
 */
public interface CalendarMessageService {

	/**
	 * 发送成员加入团队消息
	 * @param teamName 团队名称
	 * @param memberUserIdList 成员用户id列表
	 */
	void sendMemberJoinTeamMsg(String teamName, List<String> memberUserIdList);

	/**
	 * 成员被移除出团队消息
	 * @param teamName 团队名称
	 * @param memberUserIdList 成员用户id列表
	 */
	void sendMemberRemovedFromTeamMsg(String teamName, List<String> memberUserIdList);

	/**
	 * 提示成员成为团队管理员
	 * @param teamName 团队名称
	 * @param newTeamAdminUserId 新团队管理员用户id
	 */
	void sendMemberAsTeamAdminMsg(String teamName, String newTeamAdminUserId);

	/**
	 * 提示管理员成员退出团队
	 * 当成员退出团队时候，通知团队管理员成员已退出
	 * @param teamAdminUserId 团队管理员用户id
	 * @param memberUserName 退出成员姓名
	 * @param teamName 团队名称
	 */
	void sendMemberQuitTeamMsgToAdmin(String teamName, String teamAdminUserId, String memberUserName);

	/**
	 * 提示成员团队解散
	 * @param memberUserIdList 成员用户id列表
	 * @param teamName 团队名称
	 */
	void sendTeamDisbandMsgToMember(String teamName, List<String> memberUserIdList);
}
