/*
 * Describes one guide entry: a page code with its list of guide messages, plus task and project
 * codes, serializable and built through the Lombok builder.
 */
package com.drarenor.athena.atmc.dev.platform.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ExperienceGuideDTO implements Serializable {

    private String pageCode;

    /**
     * Left null when the builder or no-args constructor does not set it.
     */
    private List<GuideMessageDTO> guideMessage;

    /**
     * 任务code
     */
    private String taskCode;

    /**
     * 项目code
     */
    private String projectCode;


}
