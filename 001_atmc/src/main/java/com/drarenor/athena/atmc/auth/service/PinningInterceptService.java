/*
 * Grants card access when the current user has pinned the card, found by looking up pinning
 * records for the user id, card id and tenant.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.pinning.service.BpmTaskPinningUserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 判断是否置顶
 */
@Order(3)
@Service
public class PinningInterceptService extends CardAuthIntercept {

	@Autowired
	private BpmTaskPinningUserService bpmTaskPinningUserService;


	/**
	 * Unlike the other checks it does not call judgeParams, so it can pass even when the charge
	 * tenant differs from the user's tenant.
	 */
	@Override
	public boolean handler(CardAuthDTO cardAuthDTO) {
		//仅通过用户Id与项目卡片Id，租户Id进行判断置顶
		if (CollectionUtils.isEmpty(bpmTaskPinningUserService.getByMainTaskIdAndUserId(cardAuthDTO.getAuthoredUser().getUserId(),cardAuthDTO.getProjectCardId(),cardAuthDTO.getAuthoredUser().getTenantId()))) {
			return false;
		}
		return true;
	}
}
