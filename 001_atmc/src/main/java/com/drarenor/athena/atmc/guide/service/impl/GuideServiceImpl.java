/*
 * Keeps one guide record per user in the database through the mapper. Reading the record creates
 * it on first access and otherwise refreshes its modify date, and the mantle flag is written by
 * user id. The read path swallows every exception and answers with an unsaved default, so callers
 * always get an object back.
 */
package com.drarenor.athena.atmc.guide.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.dao.guide.GuideInfoMapper;
import com.drarenor.athena.atmc.guide.data.GuideInfoData;
import com.drarenor.athena.atmc.guide.service.GuideService;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 引导页相关API实现
 */
@Service
public class GuideServiceImpl implements GuideService {
	
	/** 默认需要斗篷 **/
	private static final int NEED_MANTLE = 0;
	
	@Autowired
	private GuideInfoMapper guideInfoMapper;
	
	/**
	 * 查询引导页数据，不存在时新建一条记录
	 */
	@Override
	public GuideInfoData queryGuideInfo(AuthoredUser user) {
		GuideInfoData guideData;
		try {
			QueryWrapper<GuideInfoData> queryWrapper = new QueryWrapper<>();
			queryWrapper.eq("user_id", user.getUserId());
			// selectOne expects at most one row per user id; if there are more it throws, and that
			// lands in the catch below.
			guideData = guideInfoMapper.selectOne(queryWrapper);
			if (null == guideData) {
				// On the first visit, build a record with needMantle 0 and an empty token and
				// store it, so later calls take the update branch.
				guideData = new GuideInfoData();
				guideData.setId(SnowflakeIdWorker.getInstance().newId());
				guideData.setNeedMantle(NEED_MANTLE);
				guideData.setCreateDate(LocalDateTime.now());
				guideData.setModifyDate(LocalDateTime.now());
				guideData.setUserToken("");
				guideData.setUserId(user.getUserId());
				guideData.setUserName(user.getUserName());
				guideInfoMapper.insert(guideData);
			} else {
				// For an existing record, only the modify date changes before the write.
				guideData.setModifyDate(LocalDateTime.now());
				guideInfoMapper.updateById(guideData);
			}
		} catch (Exception e) {
			// Any failure, including one from the lookup, yields an unsaved record with needMantle
			// 0 and both dates set, but with no id or user fields.
			GuideInfoData defaultRet = new GuideInfoData();
			defaultRet.setNeedMantle(NEED_MANTLE);
			defaultRet.setCreateDate(LocalDateTime.now());
			defaultRet.setModifyDate(LocalDateTime.now());
			return defaultRet;
		}
		// The token is masked only after the insert or update, so the stored value keeps its
		// content and only the returned object shows asterisks.
		guideData.setUserToken("*********");
		return guideData;
	}
	
	/**
	 * 更新斗篷
	 */
	@Override
	public int updateMantle(Integer flag, AuthoredUser user) {
		// Only needMantle is set on the entity, and rows are matched by user_id. The result is the
		// affected row count, which is 0 when the user has no record yet, for example before
		// queryGuideInfo has run.
		GuideInfoData guideData = new GuideInfoData();
		guideData.setNeedMantle(flag);
		UpdateWrapper<GuideInfoData> updateWrapper = new UpdateWrapper<>();
		updateWrapper.eq("user_id", user.getUserId());
		return guideInfoMapper.update(guideData, updateWrapper);
	}
}
