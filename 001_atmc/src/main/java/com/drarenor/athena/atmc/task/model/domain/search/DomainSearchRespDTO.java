/*
 * Response holding the list of found domains, or an error code and message; Lombok generates
 * accessors.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

import com.drarenor.athena.atmc.task.model.domain.search.DomainDTO;
import java.util.List;
import java.util.ArrayList;
import lombok.Data;

@Data
public class DomainSearchRespDTO {
    private List<DomainDTO> domainList;
    private String errorCode;
    private String errorMessage;
}
