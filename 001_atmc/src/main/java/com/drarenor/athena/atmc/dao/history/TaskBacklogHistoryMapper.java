/*
 * MyBatis-Plus mapper for TaskBacklogHistoryDTO. Beyond BaseMapper's CRUD it declares paged and
 * unpaged history searches, which take a query wrapper bound under the Constants.WRAPPER name and
 * a condition map bound as cm. It also declares lookups of project and task definitions by charge
 * and tenant.
 */
package com.drarenor.athena.atmc.dao.history;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.atmc.history.model.OldTaskClosedDTO;
import com.drarenor.athena.atmc.history.model.TaskBacklogHistoryDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ProjectAndTaskDefDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface TaskBacklogHistoryMapper extends BaseMapper<TaskBacklogHistoryDTO> {

	/**
	 * 自定义 根据实体类、匹配属性 进行分页查询数据
	 */
	IPage<TaskBacklogHistoryDTO> findHistoryPage(@Param(Constants.WRAPPER) LambdaQueryWrapper ew, @Param("cm") Map<String, Object> cm, Page page);

	/**
	 * Takes the same wrapper and cm pair as findHistoryPage but no Page, and returns a plain int.
	 */
	int findHistoryPageCount(@Param(Constants.WRAPPER) LambdaQueryWrapper ew, @Param("cm") Map<String, Object> cm);

	/**
	 * 自定义 条件查询
	 */
	List<TaskBacklogHistoryDTO> findHistoryByParam(@Param(Constants.WRAPPER) QueryWrapper ew, @Param("cm") Map<String, Object> cm);

	/**
	 * Takes only the cm map with no wrapper, so every condition must come from the map.
	 */
	List<OldTaskClosedDTO> findNeedClosedMainTask(@Param("cm") Map<String, Object> cm);

	List<ProjectAndTaskDefDto> queryListDefForProject(@Param("charge") String charge,@Param("tenantId") String tenantId);

	/**
	 * Same parameters and result type as queryListDefForProject; the two differ only in their
	 * mapped statements.
	 */
	List<ProjectAndTaskDefDto> queryListDefForTask(@Param("charge") String charge,@Param("tenantId") String tenantId);
}
