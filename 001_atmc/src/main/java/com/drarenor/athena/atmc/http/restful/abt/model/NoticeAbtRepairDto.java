/*
 * Body AbtServiceImpl posts to ABT: the PTM records awaiting repair and a type code.
 */
package com.drarenor.athena.atmc.http.restful.abt.model;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWaitRepairDataDto;
import java.util.List;
import lombok.Data;

@Data
public class NoticeAbtRepairDto {
    private List<PtmWaitRepairDataDto> list;
    private String type;
}
