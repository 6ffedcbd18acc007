/*
 * Issues and redeems sharing codes kept in Redis. createSharingCode stores JSON holding the
 * tenant's virtual token, the upper-cased task type and the task id under a prefixed random
 * 15-character key. resolveSharingCode may first use the PTM backlog record to decide that the
 * task is the caller's own. Otherwise checkByShareCode reads the cached entry, turns its proxy
 * token into a user, and reports that user's tenant and whether they differ from the caller.
 * Missing, unparsable or unverifiable entries surface as business exceptions.
 */
package com.drarenor.athena.atmc.share.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.share.ShareService;
import com.drarenor.athena.atmc.share.constant.SharingTaskConstant;
import com.drarenor.athena.atmc.share.constant.SharingTaskTypeEnum;
import com.drarenor.athena.atmc.share.domain.SharingTaskDTO;
import com.drarenor.athena.atmc.util.RandomUtil;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ShareServiceImpl implements ShareService {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private TokenVerifyService TokenVerifyService;

    @Autowired
    private TenantService tenantService;
    @Autowired
    private TenantTokenService tenantTokenService;

    @Autowired
    private PtmService ptmService;

    /**
     * This is the expiry amount for a stored code. The unit comes from SHARING_CODE_TTL_TIME_UNIT
     * (hours), so the default of 120 keeps a code for 120 hours.
     */
    @Value("${athena.sharingCode.ttl:120}")
    private long sharingCodeTtl;

    /**
     * 產生臨時分享碼
     */
    @Override
    public String createSharingCode(AuthoredUser authoredUser, String taskType, Long taskId) {
        // 檢查 taskType 合法性
        SharingTaskTypeEnum.checkTaskTypeWithException(taskType);
        authoredUser.getToken();
        // 儲存作业資訊至 Redis
        SharingTaskDTO sharingTaskDTO = SharingTaskDTO.builder()
                .proxyToken(tenantTokenService.queryVirtualToken(authoredUser.getTenantId()))
                .taskType(taskType.toUpperCase(Locale.UK))
                .taskId(taskId)
                .build();
        String sharingCode = RandomUtil.genRandomStr(SharingTaskConstant.SHARING_CODE_LENGTH);
        // The key is the prefix plus the bare code, and getCachedSharingTask must build it
        // identically. The stored type is upper-cased, so task is kept as TASK.
        stringRedisTemplate.opsForValue().set("atmc:athena:sharingCode:" + sharingCode, JsonUtils.objectToString(sharingTaskDTO), sharingCodeTtl,
                SharingTaskConstant.SHARING_CODE_TTL_TIME_UNIT);
        // 附加當前請求的 proxy token
        String proxyToken = AppAuthContextHolder.getContext().getProxyToken();
        // A non-blank proxy token from the current request is appended after the code as
        // &proxyToken=... It is not part of the Redis key.
        if(StringUtils.isNotBlank(proxyToken)){
            sharingCode += "&proxyToken="+proxyToken;
        }
        return sharingCode;
    }

    /**
     * 解析分享碼
     */
    @Override
    public SharingTaskDTO resolveSharingCode(AuthoredUser curUserInfo, String sharingCode, String taskId, String type) {
        // 先透過 backlogRecord 是否存在判斷為 self or Share
        if (!StringUtils.isEmpty(taskId) && !StringUtils.isEmpty(type)) {

            // Any type other than task, compared after toLowerCase, skips the backlog lookup.
            if (!type.toLowerCase().equals("task")) {
                return checkByShareCode(curUserInfo, sharingCode);
            }
            // taskId must be numeric at this point; Long.parseLong throws NumberFormatException
            // otherwise.
            PtmBacklogRecordDTO ptmBacklogRecordDTO = ptmService.getBacklogRecord(Long.parseLong(taskId));
            // 檢查是否為自己或是分享任務 1. 查不到代表是分享|2. 租戶或任務成員不同是分享
            if (null == ptmBacklogRecordDTO) {
                return checkByShareCode(curUserInfo, sharingCode);
            } else {
                // Tenant and performer must both equal the caller's for the task to count as the
                // caller's own. A mismatch in either, like a missing record, defers to the sharing
                // code.
                if (!curUserInfo.getTenantId().equals(ptmBacklogRecordDTO.getTenantId())
                        || !curUserInfo.getUserId().equals(ptmBacklogRecordDTO.getPerformerId())) {
                    return checkByShareCode(curUserInfo, sharingCode);
                }
            }

            // For the caller's own task, the sharing code is never read. The result describes the
            // caller's own tenant with isShared false, and it echoes type as sent rather than
            // upper-cased.
            SharingTaskDTO result = SharingTaskDTO.builder()
                    .proxyTenantId(curUserInfo.getTenantId())
                    .proxyTenantSid(curUserInfo.getTenantSid())
                    .proxyTenantName(curUserInfo.getTenantName())
                    .taskId(Long.parseLong(taskId))
                    .taskType(type)
                    .isShared(false)
                    .build();
            return result;
        }
        // This path is reached when taskId or type is empty.
        return checkByShareCode(curUserInfo, sharingCode);
    }

    /**
     * to check if is self or shared task
     */
    public SharingTaskDTO checkByShareCode(AuthoredUser curUserInfo, String sharingCode) {
        // 透過 Token 換取租戶
        SharingTaskDTO sharingTaskDTO = getCachedSharingTask(sharingCode);
        // The tenant reported back is the code creator's, recovered from the stored token, not the
        // current caller's.
        AuthoredUser proxyUserInfo = getProxyUserInfo(sharingTaskDTO.getProxyToken());
        // 判斷是否為分享的作业
        boolean isShared = !StringUtils.equals(curUserInfo.getUserId(), proxyUserInfo.getUserId());
        // 回傳相關資訊
        SharingTaskDTO result = SharingTaskDTO.builder()
                .proxyTenantId(proxyUserInfo.getTenantId())
                .proxyTenantSid(proxyUserInfo.getTenantSid())
                .proxyTenantName(proxyUserInfo.getTenantName())
                .taskId(sharingTaskDTO.getTaskId())
                .taskType(sharingTaskDTO.getTaskType())
                .isShared(isShared)
                .build();
        return result;
    }

    /**
     * A null user and any BusinessException thrown during verification both become
     * INVALID_PROXY_TOKEN, so callers see one error for every token failure.
     */
    private AuthoredUser getProxyUserInfo(String proxyToken) {
        try {
            AuthoredUser proxyUserInfo = TokenVerifyService.getUserInfo(proxyToken);
            if (null == proxyUserInfo) {
                throw ErrorCodeEnum.INVALID_PROXY_TOKEN.getBusinessException();
            }
            return proxyUserInfo;
        } catch (BusinessException ex) {
            throw ErrorCodeEnum.INVALID_PROXY_TOKEN.getBusinessException();
        }

    }

    /**
     * An entry that is absent, expired past its TTL, blank or unparsable yields
     * INVALID_SHARING_CODE.
     */
    private SharingTaskDTO getCachedSharingTask(String sharingCode) {
        String cachedStr = stringRedisTemplate.opsForValue().get("atmc:athena:sharingCode:" + sharingCode);
        if (StringUtils.isBlank(cachedStr)) {
            throw ErrorCodeEnum.INVALID_SHARING_CODE.getBusinessException();
        }
        SharingTaskDTO sharingTaskDTO = convert(cachedStr);
        if (null == sharingTaskDTO) {
            throw ErrorCodeEnum.INVALID_SHARING_CODE.getBusinessException();
        }
        return sharingTaskDTO;
    }

    /**
     * Only a BusinessException from JsonUtils is turned into null, which lets getCachedSharingTask
     * map it to its own error code.
     */
    private SharingTaskDTO convert(String cachedStr) {
        try {
            return JsonUtils.jsonToObject(cachedStr, SharingTaskDTO.class);
        } catch (BusinessException ex) {
            return null;
        }
    }
}
