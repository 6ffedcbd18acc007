/*
 * Maps a search_log row: a term a user searched for and when. createTime has no automatic fill.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

@Data
@TableName("search_log")
public class SearchLog {
    private LocalDateTime createTime;
    @TableId
    private Long id;
    private String term;
    private String userId;
}
