/*
 * Holds one guide message: its name, description and link.
 */
package com.drarenor.athena.atmc.dev.platform.model;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.Data;

import java.io.Serializable;

@Data
public class GuideMessageDTO implements Serializable {
    @LanguageMark
    private String guideDesc;
    @LanguageMark
    private String guideName;
    private String guideLink;
}
