package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 模块: 小微任务&运营活动
 */
@Data
@EqualsAndHashCode
@ToString
public class CalendarTeamQryReqDTO {
	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 是否只包含团队owner
	 */
	private Boolean onlyOwnerTeam;
	/**
	 * 是否排除私人团队
	 */
	private Boolean excludePrivateTeam;
}
