/*
 * Grants access through sharing: an isShare flag passes directly; otherwise the share code is
 * resolved through ShareService and must point to the same task id as the requested card.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.share.ShareService;
import com.drarenor.athena.atmc.share.domain.SharingTaskDTO;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * 判断分享码是否有权限
 */
@Order(2)
@Service
public class ShareCodeInterceptService extends CardAuthIntercept {

	private static final Logger log = LoggerFactory.getLogger(ShareCodeInterceptService.class);

	@Autowired
	private ShareService shareService;

	@Override
	public boolean handler(CardAuthDTO cardAuthDTO) {
		if (!super.judgeParams(cardAuthDTO)){
			return false;
		}
		// An explicit share flag wins even if no share code is given.
		if (BooleanUtils.isTrue(cardAuthDTO.getIsShare())) {
			return true;
		}
		try {
			// An empty or null share code denies without calling the share service.
			if (StringUtils.isEmpty(cardAuthDTO.getShareCode())) {
				return false;
			}
			SharingTaskDTO sharingTaskDTO = shareService
				.resolveSharingCode(cardAuthDTO.getAuthoredUser(), cardAuthDTO.getShareCode(), "", "");
			// Any exception while resolving, including a null result or task id, is logged and
			// turned into a denial by the catch below.
			if (!sharingTaskDTO.getTaskId().equals(cardAuthDTO.getProjectCardId())) {
				return false;
			}
		} catch (Exception e) {
			log.warn("获取分享码错误，{}：", e.getMessage());
			return false;
		}
		return true;
	}
}
