package com.drarenor.athena.atmc.dao.guide;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.guide.data.GuideInfoData;

import org.springframework.stereotype.Component;

/**
 * 引导信息表
 *
 */
@Component
public interface GuideInfoMapper extends BaseMapper<GuideInfoData> {

}
