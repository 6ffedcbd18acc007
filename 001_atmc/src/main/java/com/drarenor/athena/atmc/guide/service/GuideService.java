package com.drarenor.athena.atmc.guide.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.guide.data.GuideInfoData;

/**
 * 引导页相关接口
 */
public interface GuideService {
	/**
	 * 查询引导页数据
	 */
	GuideInfoData queryGuideInfo(AuthoredUser user);
	
	/**
	 * 更新斗篷
	 */
	int updateMantle(Integer flag, AuthoredUser user);
}
