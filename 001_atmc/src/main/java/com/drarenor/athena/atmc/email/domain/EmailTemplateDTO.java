/*
 * Carries one email template's fields, with a Lombok-generated builder, getters, setters, equals,
 * hashCode and toString. Bean Validation checks tenantId before use.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.atmc.domain.ActivityEmailRelation;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class EmailTemplateDTO {
    /**
     * The builder leaves any field it is not given as null, so an unsaved template has no id.
     */
    private Long emailId;
    /**
     * Enforced only when a validator runs on this object; a null, empty or whitespace-only value
     * fails.
     */
    @NotBlank
    private String tenantId;
    @LanguageMark
    private String appName;
    private List<ActivityEmailRelation> activityList;
    @LanguageMark
    private String emailName;
    @LanguageMark
    private String description;
    private String type;
    private Integer state;
    private String uptateBy;
    private LocalDateTime updateTime;
    private String previewId;
}
