/*
 * Reads an experience guide script from Redis, using the guide id itself as the key. It parses the
 * JSON into a script object and returns its step list, filtered by each page, task or project code
 * that is non-empty. A missing or blank value and an empty step list both throw the same
 * EXPERIENCE_GUIDE_SCRIPT_EMPTY business exception, so the two cases look alike to callers.
 */
package com.drarenor.athena.atmc.dev.platform.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.dev.platform.DevPlatformService;
import com.drarenor.athena.atmc.dev.platform.model.ExperienceGuideDTO;
import com.drarenor.athena.atmc.dev.platform.model.ExperienceGuideScriptDTO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class DevPlatformServiceImpl implements DevPlatformService {

    private static final Logger log = LoggerFactory.getLogger(DevPlatformServiceImpl.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    MessageUtils messageUtils;

    @Override
    public List<ExperienceGuideDTO> getExeperienceGuide(AuthoredUser authoredUser, String guideId, String pageCode, String taskCode, String projectCode) {
        // The key is the guide id with no prefix; a missing key yields null, which isBlank rejects
        // just like an empty value.
        String guideValue = stringRedisTemplate.opsForValue().get(guideId);
        if (StringUtils.isBlank(guideValue)) {
            log.info("[DevPlatformServiceImpl-getExeperienceGuide] get exeperience guide fail, guideId : {}", guideId);
            throw ErrorCodeEnum.EXPERIENCE_GUIDE_SCRIPT_EMPTY.getBusinessException();
        }
        ExperienceGuideScriptDTO experienceGuideScriptDTO = JsonUtils.jsonToObject(guideValue, ExperienceGuideScriptDTO.class);
        List<ExperienceGuideDTO> guideScripts = experienceGuideScriptDTO.getGuideScript();
        if (CollectionUtils.isEmpty(guideScripts)) {
            log.info("[DevPlatformServiceImpl-getExeperienceGuide] guide script is empty , guideId : {}", guideId);
            throw ErrorCodeEnum.EXPERIENCE_GUIDE_SCRIPT_EMPTY.getBusinessException();
        }

        // A non-empty script can still produce an empty result here, and that is returned rather
        // than thrown.
        List<ExperienceGuideDTO> resultGuides = validateExperienceGuide(guideScripts,pageCode,taskCode,projectCode);

        return resultGuides;
    }

    /**
     * Filters combine as AND: with pageCode "p1" and taskCode "t2", only steps whose page code is
     * p1 and task code is t2 remain.
     */
    private List<ExperienceGuideDTO> validateExperienceGuide(List<ExperienceGuideDTO> guideScripts, String pageCode, String taskCode, String projectCode) {
        if(StringUtils.isNotEmpty(pageCode)){
            // equals is called on the supplied code, so a step with a null page code never
            // matches; each filter builds a new list rather than changing the parsed one.
            guideScripts = guideScripts.stream().filter(guide->pageCode.equals(guide.getPageCode())).collect(Collectors.toList());
        }

        if(StringUtils.isNotEmpty(taskCode)){
            guideScripts = guideScripts.stream().filter(guide->taskCode.equals(guide.getTaskCode())).collect(Collectors.toList());
        }

        if(StringUtils.isNotEmpty(projectCode)){
            guideScripts = guideScripts.stream().filter(guide->projectCode.equals(guide.getProjectCode())).collect(Collectors.toList());
        }
        return guideScripts;
    }
}
