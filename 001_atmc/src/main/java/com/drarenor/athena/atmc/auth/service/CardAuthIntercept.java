/*
 * Base class for the card-authorization checks: subclasses override handler, and several first
 * call judgeParams to require complete input.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class CardAuthIntercept {

	/**
	 * Rejects a context missing the user, card id, person in charge or charge tenant, or whose
	 * charge tenant differs from the user's tenant.
	 */
	protected Boolean judgeParams(CardAuthDTO cardAuthDTO) {
		if (cardAuthDTO == null) {
			return false;
		}
		if (cardAuthDTO.getAuthoredUser() == null) {
			return false;
		}
		if (cardAuthDTO.getProjectCardId() == null) {
			return false;
		}
		if (cardAuthDTO.getPersonInCharge() == null) {
			return false;
		}
		if (cardAuthDTO.getChargeTenantId() == null) {
			return false;
		}
		if (!StringUtils.equals(cardAuthDTO.getChargeTenantId(), cardAuthDTO.getAuthoredUser().getTenantId())) {
			return false;
		}
		return true;
	}

	/**
	 * Denies by default; as a Spring bean this class itself joins the injected handler list and
	 * never grants access.
	 */
	public boolean handler(CardAuthDTO cardAuthDTO) {
		return false;
	}
}
