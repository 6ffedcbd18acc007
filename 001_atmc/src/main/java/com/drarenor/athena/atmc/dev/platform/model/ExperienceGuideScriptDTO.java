/*
 * Wraps a list of ExperienceGuideDTO entries as one serializable guide script, so several guide
 * entries travel together.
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
public class ExperienceGuideScriptDTO implements Serializable {
    private List<ExperienceGuideDTO> guideScript;
}
