/*
 * Holds a list of backlog ids as strings; Lombok generates accessors, both constructors and a
 * builder.
 */
package com.drarenor.athena.atmc.backlog.domain.external;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BacklogListByIdsDTO {
    private List<String> backlogIds;
}
