package com.drarenor.athena.atmc.search.data;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("index_search_data")
public class IndexSearchData {
}
