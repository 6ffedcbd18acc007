/*
 * MyBatis-Plus mapper with only the inherited CRUD operations for ActivityChangeInfo records.
 */
package com.drarenor.athena.atmc.dao.activityDataChange;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.activityDataChange.model.ActivityChangeInfo;

public interface ActivityChangeInfoMapper extends BaseMapper<ActivityChangeInfo> {
}
