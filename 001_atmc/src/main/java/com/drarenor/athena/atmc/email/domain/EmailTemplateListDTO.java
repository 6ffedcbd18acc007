/*
 * Bundles a template list with a total count stored apart from the list's size.
 */
package com.drarenor.athena.atmc.email.domain;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class EmailTemplateListDTO {

    private List<EmailTemplateDTO> templateList;
    private Long total;
}
