package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

// 待办关联第三方(日程和目标待办)
@Data
@Accessors(chain = true)
@TableName(autoResultMap = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmBacklogRelationThirdParty extends BaseEntity<PtmBacklogRelationThirdParty>{
    // 任务主键
    @TableId
    private Long id;

    // 待办任务主键
    private Long backlogId;

    // 第三方id
    private String thirdPartyId;

    // 第三方类型
    private Integer thirdPartyType;

    // 是否删除
    private int deleted;
}
