/*
 * Carries the card, task, person-in-charge and requesting-user data that the card-authorization
 * chain reads and fills in.
 */
package com.drarenor.athena.atmc.auth.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import lombok.Data;

@Data
public class CardAuthDTO {

	/**
	 * 项目团队卡片Id
	 */
	private Long projectCardId;

	/**
	 * 任务Id
	 */
	private Long backlogId;

	/**
	 * 任务负责人
	 */
	private String personInCharge;

	/**
	 * 负责人所在的企业编号
	 */
	private String chargeTenantId;

	/**
	 * 分享码
	 */
	private String shareCode;

	/**
	 * When true, the share-code check passes without resolving shareCode.
	 */
	private Boolean isShare;

	private AuthoredUser authoredUser;
}
