/*
 * Grants card access when the person in charge of the card is among the proxy target users that
 * EocService returns for the current user's id and token.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 判断是否代理
 */
@Order(4)
@Service
public class ProxyTargetInterceptService extends CardAuthIntercept {

	@Autowired
	protected EocService eocService;

	@Override
	public boolean handler(CardAuthDTO cardAuthDTO) {
		// Requires complete input and matching tenants first, so the remote call is skipped for
		// bad input.
		if (!super.judgeParams(cardAuthDTO)){
			return false;
		}
		List<ProxyUserDTO> proxyUserDTOList = eocService
			.getProxyTargetUsers(cardAuthDTO.getAuthoredUser().getUserId(), cardAuthDTO.getAuthoredUser().getToken());
		// A null or empty list from the service denies.
		if (CollectionUtils.isEmpty(proxyUserDTOList)) {
			return false;
		}
		// Only the existence of a match matters; Objects.equals compares the person in charge with
		// each entry's userId and stops at the first hit.
		Optional<ProxyUserDTO> proxyUserDTO = proxyUserDTOList.stream()
			.filter(proxyUser -> Objects.equals(cardAuthDTO.getPersonInCharge(), proxyUser.getUserId()))
			.findFirst();
		if (!proxyUserDTO.isPresent()) {
			return false;
		}
		return true;
	}
}
