/*
 * Grants access when the person in charge is the current user, after judgeParams has also required
 * that user's tenant to match the charge tenant.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * 负责人与当前用户ID一致则通过
 */
@Order(1)
@Service
public class SameTenantInterceptService extends CardAuthIntercept {

	@Override
	public boolean handler(CardAuthDTO cardAuthDTO) {
		if (!super.judgeParams(cardAuthDTO)){
			return false;
		}
		if (StringUtils.equals(cardAuthDTO.getPersonInCharge(), cardAuthDTO.getAuthoredUser().getUserId())) {
			return true;
		} else {
			return false;
		}
	}
}
