/*
 * MyBatis-Plus mapper for activity email staff rows, with a batch insert that writes a whole list
 * of staff entries in one call.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.ActivityEmailStaff;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface ActivityEmailStaffMapper extends BaseMapper<ActivityEmailStaff> {


    void insertBatch(List<ActivityEmailStaff> emailStaffList);
}
