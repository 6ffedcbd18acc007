/*
 * MyBatis-Plus entity for search_record, storing a user's search term and type per tenant.
 */
package com.drarenor.athena.atmc.dao.search.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

@Data
@TableName("search_record")
public class SearchRecord {
    /**
     * These dates have no fill annotation, so the caller must set them.
     */
    private LocalDateTime createDate;
    /**
     * IdType.AUTO takes the database auto-increment, so id stays null until the insert returns the
     * key.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    private LocalDateTime modifyDate;
    private String tenantId;
    private String term;
    private String type;
    private String userId;
}
