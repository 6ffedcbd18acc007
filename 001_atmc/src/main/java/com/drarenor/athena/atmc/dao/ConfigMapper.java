/*
 * Mapper for the config table, which stores name/value pairs, with annotated SQL to read all rows,
 * read one by name, delete by name and update a value by name.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.config.ConfigDTO;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

/**
 * config方法
 *
 *
 */
@Component
public interface ConfigMapper extends BaseMapper<ConfigDTO> {

	@Select("select * from config")
	List<ConfigDTO> selectAllConfigs();

	/**
	 * A single-row return type: MyBatis returns null when no row has this name and throws when
	 * several rows do.
	 */
	@Select("select * from config where name = #{name, jdbcType=VARCHAR}")
	ConfigDTO selectConfigsByName(@Param("name") String name);

	@Delete("delete from config where name = #{name, jdbcType=VARCHAR}")
	int deleteConfigsByName(@Param("name")String name);

	/**
	 * Updates every row with this name and returns the affected count, so 0 means the name is
	 * absent. The jdbcType lets a null value be bound.
	 */
	@Update("update config set value = #{value, jdbcType=VARCHAR} where name = #{name, jdbcType=VARCHAR}")
	int updateConfigsByName(@Param("name")String name,@Param("value")String value);

}
