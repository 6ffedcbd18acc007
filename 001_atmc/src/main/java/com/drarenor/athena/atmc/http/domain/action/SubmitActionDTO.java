/*
 * An empty Lombok @Data class; it carries no fields.
 */
package com.drarenor.athena.atmc.http.domain.action;

import lombok.Data;

@Data
public class SubmitActionDTO {
}
