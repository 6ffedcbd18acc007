/*
 * Carries task codes, app codes and business keys, with Lombok-generated accessors, builder and
 * constructors.
 */
package com.drarenor.athena.atmc.approval.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@ToString
public class TaskAndSignRequestDTO {

    private List<String> taskCodes;
    private List<String> appCodes;
    /**
     * Raw Map elements, so values need casts when read.
     */
    private List<Map> businessKeys;

}
