/*
 * Sends calendar team notifications by building a CalendarMessageDTO with the recipient user ids,
 * a message template key and the values for that template's placeholders, wrapping it with the
 * current authored user in a CalendarMessageEvent, and posting it to the shared Guava
 * AsyncEventBus. Subscribers run on the bus's executor, so each send returns before delivery and
 * their exceptions do not reach the caller.
 */
package com.drarenor.athena.atmc.calendar.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.message.eventbus.event.calendar.CalendarMessageDTO;
import com.drarenor.athena.atmc.message.eventbus.event.calendar.CalendarMessageEvent;
import com.google.common.eventbus.AsyncEventBus;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模块: 小微任务&运营活动
 * 功能描述: 小微任务相关消息发送服务
 */
@Service
public class CalendarMessageServiceImpl implements CalendarMessageService {

	@Autowired
	private AsyncEventBus asyncEventBus;

	@Override
	public void sendMemberJoinTeamMsg(String teamName, List<String> memberUserIdList) {
		CalendarMessageDTO messageDTO = new CalendarMessageDTO();
		messageDTO.setUserIdList(memberUserIdList);
		// The template key selects the notice text; the placeholder array fills it, here with just
		// the team name.
		messageDTO.setMsgTemplateId("calendar.notice.member.join.team");
		messageDTO.setMsgTemplatePlaceholderValues(new String[]{teamName});

		CalendarMessageEvent messageEvent = new CalendarMessageEvent(getAuthoredUser(), messageDTO);
		//使用异步消息总线发送事件
		asyncEventBus.post(messageEvent);

	}

	@Override
	public void sendMemberRemovedFromTeamMsg(String teamName, List<String> memberUserIdList) {
		CalendarMessageDTO messageDTO = new CalendarMessageDTO();
		messageDTO.setUserIdList(memberUserIdList);
		messageDTO.setMsgTemplateId("calendar.notice.member.removed.from.team");
		messageDTO.setMsgTemplatePlaceholderValues(new String[]{teamName});

		CalendarMessageEvent messageEvent = new CalendarMessageEvent(getAuthoredUser(), messageDTO);
		//使用异步消息总线发送事件
		asyncEventBus.post(messageEvent);
	}

	@Override
	public void sendMemberAsTeamAdminMsg(String teamName, String newTeamAdminUserId) {
		CalendarMessageDTO messageDTO = new CalendarMessageDTO();
		// The admin notice goes to one recipient, wrapped as an immutable single-element list.
		messageDTO.setUserIdList(Collections.singletonList(newTeamAdminUserId));
		messageDTO.setMsgTemplateId("calendar.notice.member.as.team.admin");
		messageDTO.setMsgTemplatePlaceholderValues(new String[]{teamName});

		CalendarMessageEvent messageEvent = new CalendarMessageEvent(getAuthoredUser(), messageDTO);
		//使用异步消息总线发送事件
		asyncEventBus.post(messageEvent);
	}

	/**
	 * 获取授权用户
	 * @return
	 */
	private AuthoredUser getAuthoredUser() {
		// Read on the calling thread while the event is built, so the sender travels inside the
		// event rather than being looked up by the subscriber.
		return AppAuthContextHolder.getContext().getAuthoredUser();
	}

	@Override
	public void sendMemberQuitTeamMsgToAdmin(String teamName, String teamAdminUserId, String memberUserName) {
		CalendarMessageDTO messageDTO = new CalendarMessageDTO();
		messageDTO.setUserIdList(Collections.singletonList(teamAdminUserId));
		messageDTO.setMsgTemplateId("calendar.notice.team.admin.member.quit");
		// Values fill placeholders by position, so the member name comes before the team name
		// here, unlike the other notices, which pass only the team name.
		messageDTO.setMsgTemplatePlaceholderValues(new String[]{memberUserName, teamName});

		CalendarMessageEvent messageEvent = new CalendarMessageEvent(getAuthoredUser(), messageDTO);
		//使用异步消息总线发送事件
		asyncEventBus.post(messageEvent);
	}

	@Override
	public void sendTeamDisbandMsgToMember(String teamName, List<String> memberUserIdList) {
		CalendarMessageDTO messageDTO = new CalendarMessageDTO();
		messageDTO.setUserIdList(memberUserIdList);
		// Same flow as the join notice, sent to every listed member with the team name as the only
		// value.
		messageDTO.setMsgTemplateId("calendar.notice.member.team.disband");
		messageDTO.setMsgTemplatePlaceholderValues(new String[]{teamName});

		CalendarMessageEvent messageEvent = new CalendarMessageEvent(getAuthoredUser(), messageDTO);
		//使用异步消息总线发送事件
		asyncEventBus.post(messageEvent);

	}

}
