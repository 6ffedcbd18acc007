/*
 * Works out which message channels a tenant receives messages through, and which channel a group
 * chat or a single member should be reached by. Each tenant has one setting row whose JSON holds
 * its selected channels, checked against the catalogue of enabled channels. queryTenantSetting
 * creates that row on first read, and saveTenantSetting overwrites it under a version check. A
 * channel gets a red sign when it is unselected and newer than the row's last read time;
 * needShowRedSign applies the same rule without creating a row. getTeamMsgReceiveWay falls back
 * from an external member's contacts, to the tenant's first selected channel, to configured
 * defaults.
 */
package com.drarenor.athena.atmc.im.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.config.ConfigLoadScheduler;
import com.drarenor.athena.atmc.dao.MsgReceiveWayMapper;
import com.drarenor.athena.atmc.dao.MsgReceiveWaySettingMapper;
import com.drarenor.athena.atmc.domain.config.ConfigDTO;
import com.drarenor.athena.atmc.domain.config.MsgReceiveWayDO;
import com.drarenor.athena.atmc.domain.config.MsgReceiveWaySettingDO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.drarenor.athena.atmc.http.restful.im.model.TeamMemberInfoDTO;
import com.drarenor.athena.atmc.im.entity.MsgReceiveWayDTO;
import com.drarenor.athena.atmc.im.entity.MsgReceiveWayQryRetDTO;
import com.drarenor.athena.atmc.im.entity.MsgReceiveWayUpdateDTO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.util.Asserts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service
public class MessageReceiveWayServiceImpl implements MessageReceiveWayService {

    private static final Logger log = LoggerFactory.getLogger(MessageReceiveWayServiceImpl.class);

    /**
     * Config key whose value is a channel uniqueName: matched case-insensitively when a tenant row
     * is first created, and returned as the channel for external recipients.
     */
    private static final String DEFAULT_EXTERNAL_MSG_RECEIVE_WAY = "defaultExternalMsgReceiveWay";

    /**
     * Config key for the channel used when a group has no external members or a member is not
     * external.
     */
    private static final String DEFAULT_INTERNAL_MSG_RECEIVE_WAY = "defaultInternalMsgReceiveWay";

    @Resource
    private MsgReceiveWaySettingMapper msgReceiveWaySettingMapper;

    @Resource
    private MsgReceiveWayMapper msgReceiveWayMapper;

    @Resource
    private MessageUtils messageUtils;

    @Resource
    private ImService imService;

    @Resource
    private UserService userService;

    /**
     * 保存租户的消息接收方式
     * @param authoredUser
     * @param msgReceiveWayUpdateDTO
     * @return
     */
    @Override
    public MsgReceiveWayQryRetDTO saveTenantSetting(AuthoredUser authoredUser, MsgReceiveWayUpdateDTO msgReceiveWayUpdateDTO) {
        // A blank tenant gets an empty result with no id or version, and the database is not
        // touched.
        if (StringUtils.isBlank(authoredUser.getTenantId())) {
            return MsgReceiveWayQryRetDTO.builder().build();
        }
        // Fails before any database work, since the update below is keyed on this id.
        Asserts.notNull(msgReceiveWayUpdateDTO.getId(), "id must not be null.");
        // A null or empty selection is stored as the JSON list "[]", meaning the tenant keeps no
        // channel selected.
        if (CollectionUtils.isEmpty(msgReceiveWayUpdateDTO.getSelected())) {
            msgReceiveWayUpdateDTO.setSelected(Collections.emptyList());
        }
        List<MsgReceiveWayDTO> selectedWays = msgReceiveWayUpdateDTO.getSelected();
        // Every saved channel is stored as checked and not red, because choosing a channel counts
        // as having seen it.
        selectedWays.forEach(selectedWay -> {
            selectedWay.setShowRedSign(Boolean.FALSE);
            selectedWay.setChecked(Boolean.TRUE);
        });
        return updateTenantSetting(authoredUser, msgReceiveWayUpdateDTO.getId(), selectedWays, msgReceiveWayUpdateDTO.getVersion());
    }

    /**
     * 按id和版本号更新租户设置，更新失败视为多人并发操作
     * @param authoredUser
     * @param id
     * @param selectedWays
     * @param version
     * @return
     */
    private MsgReceiveWayQryRetDTO updateTenantSetting(AuthoredUser authoredUser, Long id, List<MsgReceiveWayDTO> selectedWays, Integer version) {
        // Setting lastReadTime to now clears the red sign for every unselected channel created
        // before this save.
        MsgReceiveWaySettingDO settingDO = MsgReceiveWaySettingDO.builder().id(id)
                .tenantId(authoredUser.getTenantId())
                .setting(JsonUtils.objectToString(selectedWays))
                .lastReadTime(LocalDateTime.now())
                .version(version).build();
        int updateCount = msgReceiveWaySettingMapper.updateByIdAndVersion(settingDO);
        // Zero updated rows is reported as a concurrent edit by several users; the caller must
        // query again to get the current version before retrying.
        if (updateCount < 1) {
            throw ErrorCodeEnum.MULTI_USER_CONCURRENT_OPERATE.getBusinessException();
        }
        // Names are translated only after the JSON was stored, so the stored setting keeps the
        // names as sent and only the response is localised.
        selectedWays.forEach(selectedWay -> {
            selectedWay.setName(messageUtils.getMessageByCurrentLanguage(selectedWay.getName()));
        });
        // The returned version is the sent one plus one, e.g. saving with version 3 answers 4,
        // which the next save has to send.
        return MsgReceiveWayQryRetDTO.builder().id(settingDO.getId())
                .tenantId(settingDO.getTenantId())
                .version(version+1)
                .selected(selectedWays).build();
    }

    /**
     * 查询租户的消息接收方式设置
     * @param authoredUser
     * @return
     */
    @Override
    public MsgReceiveWayQryRetDTO queryTenantSetting(AuthoredUser authoredUser) {
        if (StringUtils.isBlank(authoredUser.getTenantId())) {
            return MsgReceiveWayQryRetDTO.builder().build();
        }
        List<MsgReceiveWayDO> receiveWayConfigs = selectReceiveWayConfig();
        // With no enabled channels the result has version 1 and no id, and no tenant row is
        // created.
        if (CollectionUtils.isEmpty(receiveWayConfigs)) {
            return MsgReceiveWayQryRetDTO.builder().tenantId(authoredUser.getTenantId())
                    .version(1)
                    .selectable(Collections.emptyList())
                    .selected(Collections.emptyList()).build();
        }
        MsgReceiveWaySettingDO receiveWaySetting = selectTenantSetting(authoredUser);
        // The first query for a tenant creates its row, so a plain read can write to the database.
        if (null == receiveWaySetting) {
            receiveWaySetting = initTenantSetting(authoredUser, receiveWayConfigs);
        }
        return buildTenantSettingQrySet(authoredUser, receiveWayConfigs, receiveWaySetting);
    }

    /**
     * 初始化租户消息接收方式设置
     * 如果有配置默认值则以默认值初始
     * @param authoredUser
     * @param receiveWayConfigs
     * @return
     */
    private MsgReceiveWaySettingDO initTenantSetting(AuthoredUser authoredUser, List<MsgReceiveWayDO> receiveWayConfigs) {
        List<MsgReceiveWayDTO> selectedWays = new ArrayList<>();
        // If the default external config is missing, the new row starts with nothing selected.
        ConfigDTO config = ConfigLoadScheduler.getConfig(DEFAULT_EXTERNAL_MSG_RECEIVE_WAY);
        if (null != config) {
            for (MsgReceiveWayDO receiveWayDO : receiveWayConfigs) {
                // Every enabled channel whose uniqueName equals the config value, ignoring case,
                // is preselected; normally that is one channel.
                if (StringUtils.equalsIgnoreCase(receiveWayDO.getUniqueName(), config.getValue())) {
                    MsgReceiveWayDTO selectedWay = MsgReceiveWayDTO.builder().uniqueId(receiveWayDO.getUniqueId())
                            .uniqueName(receiveWayDO.getUniqueName())
                            .name(receiveWayDO.getName())
                            .showRedSign(false)
                            .checked(true)
                            .build();
                    selectedWays.add(selectedWay);
                }
            }
        }
        // The new row has version 1 and no lastReadTime, so every channel that was not preselected
        // shows red until hasRead or a save.
        MsgReceiveWaySettingDO settingDO = MsgReceiveWaySettingDO.builder().tenantId(authoredUser.getTenantId())
                .setting(JsonUtils.objectToString(selectedWays))
                .version(1).build();
        try {
            msgReceiveWaySettingMapper.insert(settingDO);
            return settingDO;
        } catch (DuplicateKeyException ex) {
            return selectTenantSetting(authoredUser);
        }
    }

    /**
     * 构建租户级别设置
     * @param authoredUser
     * @param receiveWayConfigs
     * @param receiveWaySetting
     * @return
     */
    private MsgReceiveWayQryRetDTO buildTenantSettingQrySet(AuthoredUser authoredUser, List<MsgReceiveWayDO> receiveWayConfigs, MsgReceiveWaySettingDO receiveWaySetting) {
        // Selections are parsed from the stored JSON, and a channel counts as checked when its
        // uniqueId matches any stored selection.
        List<MsgReceiveWayDTO> selectedWays = JsonUtils.jsonToObject(receiveWaySetting.getSetting(),
                new TypeReference<List<MsgReceiveWayDTO>>(){});
        List<MsgReceiveWayDTO> selectable = new ArrayList<>(receiveWayConfigs.size());
        for (MsgReceiveWayDO receiveWayDO : receiveWayConfigs) {
            boolean checked = false;
            for (MsgReceiveWayDTO selectedWayDTO : selectedWays) {
                if (selectedWayDTO.getUniqueId().equals(receiveWayDO.getUniqueId())) {
                    checked = true;
                    break;
                }
            }
            // Red means unchecked and either never read or created after the last read time. For
            // example, an unselected channel created after the last save or hasRead is red, while
            // the same channel once selected is not.
            MsgReceiveWayDTO receiveWayDTO = MsgReceiveWayDTO.builder().uniqueId(receiveWayDO.getUniqueId())
                    .uniqueName(receiveWayDO.getUniqueName())
                    .name(messageUtils.getMessageByCurrentLanguage(receiveWayDO.getName()))
                    .showRedSign(!checked && (null == receiveWaySetting.getLastReadTime()
                            || receiveWayDO.getCreateDate().isAfter(receiveWaySetting.getLastReadTime())))
                    .checked(checked).build();
            selectable.add(receiveWayDTO);
        }
        // Stored selections are returned as they are, without filtering against the enabled
        // catalogue, so a selected channel that has since been disabled still appears in selected.
        selectedWays.forEach(selectedWay -> {
            selectedWay.setName(messageUtils.getMessageByCurrentLanguage(selectedWay.getName()));
        });
        // The stored version is handed back so the client can send it to saveTenantSetting.
        return MsgReceiveWayQryRetDTO.builder().id(receiveWaySetting.getId())
                .tenantId(authoredUser.getTenantId())
                .version(receiveWaySetting.getVersion())
                .selectable(selectable)
                .selected(selectedWays).build();
    }

    /**
     * 查询租户消息接收设置
     *
     * @param authoredUser
     * @return
     */
    private MsgReceiveWaySettingDO selectTenantSetting(AuthoredUser authoredUser) {
        QueryWrapper<MsgReceiveWaySettingDO> receiveWaySettingQuery = new QueryWrapper<>();
        receiveWaySettingQuery.eq("tenant_id", authoredUser.getTenantId());
        // One row per tenant is expected here, since selectOne returns a single row.
        return msgReceiveWaySettingMapper.selectOne(receiveWaySettingQuery);
    }

    /**
     * 查询所有消息接收渠道设置
     * @return
     */
    private List<MsgReceiveWayDO> selectReceiveWayConfig() {
        QueryWrapper<MsgReceiveWayDO> receiveWayQuery = new QueryWrapper<>();
        // Only rows whose enable column is "1" are offered or counted for red signs.
        receiveWayQuery.eq("enable", "1");
        return msgReceiveWayMapper.selectList(receiveWayQuery);
    }

    /**
     * 判断租户是否需要显示红色标记
     * @param authoredUser
     * @return
     */
    @Override
    public Boolean needShowRedSign(AuthoredUser authoredUser) {
        // The result matches the red flags of buildTenantSettingQrySet, but no tenant row is
        // created and the loop stops at the first red channel.
        List<MsgReceiveWayDO> receiveWayConfigs = selectReceiveWayConfig();
        if (CollectionUtils.isEmpty(receiveWayConfigs)) {
            return false;
        }
        MsgReceiveWaySettingDO tenantWaySetting = selectTenantSetting(authoredUser);
        // No row yet means lastReadTime would be null, so any enabled channel that initialisation
        // would not check is red.
        if (null == tenantWaySetting) {
            ConfigDTO config = ConfigLoadScheduler.getConfig(DEFAULT_EXTERNAL_MSG_RECEIVE_WAY);
            // For example, with enabled channels A and B and default A, B would start unchecked,
            // so the result is true; with only A enabled it is false.
            return null == config || receiveWayConfigs.stream()
                    .anyMatch(way -> !StringUtils.equalsIgnoreCase(way.getUniqueName(), config.getValue()));
        }
        List<MsgReceiveWayDTO> selectedWays = JsonUtils.jsonToObject(tenantWaySetting.getSetting(), new TypeReference<List<MsgReceiveWayDTO>>(){});
        for (MsgReceiveWayDO receiveWayDO : receiveWayConfigs) {
            boolean checked = false;
            for (MsgReceiveWayDTO selectedWayDTO : selectedWays) {
                if (selectedWayDTO.getUniqueId().equals(receiveWayDO.getUniqueId())) {
                    checked = true;
                    break;
                }
            }
            // Same red rule as the query result; one red channel is enough to answer true.
            if (!checked && (null == tenantWaySetting.getLastReadTime()
                    || receiveWayDO.getCreateDate().isAfter(tenantWaySetting.getLastReadTime()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置已读标记
     * 未设置过手动设置的渠道均视为已读
     * @param authoredUser
     * @param msgReceiveWayUpdateDTO
     * @return
     */
    @Override
    public Long hasRead(AuthoredUser authoredUser, MsgReceiveWayUpdateDTO msgReceiveWayUpdateDTO) {
        Asserts.notNull(msgReceiveWayUpdateDTO.getId(), "id must not be null.");
        // Only the read time of the row with this id is changed; the selection is left as it is.
        // Channels created before that time stop showing red.
        msgReceiveWaySettingMapper.updateReadTimeById(msgReceiveWayUpdateDTO.getId());
        return msgReceiveWayUpdateDTO.getId();
    }

    /**
     * 获取群聊消息的接收渠道设置,
     * 方法可能多次调用远程接口，若需调用高频，建议外部增加缓存
     * 优先获取租户对应的ISV（此处指外部成员）的消息接收渠道设置，无设置情况则取租户的消息接收渠道设置，默认则为配置的外部群聊默认消息接收方式，
     * @param authoredUser
     * @param tid
     * @return
     */
    @Override
    public String getTeamMsgReceiveWay(AuthoredUser authoredUser, Long tid) {
        // Each call makes at least one remote call for the members, another for an external
        // member's contacts, and may create the tenant row through queryTenantSetting.
        List<TeamMemberInfoDTO> exMembers = getTeamExternalMembers(tid);
        if (CollectionUtils.isEmpty(exMembers)) {
            log.info("getTeamMsgReceiveWay(), {} has no external member", tid);
            // Unlike getConfig used during row creation, this lookup is the WithException variant,
            // so a missing default does not come back as null here.
            ConfigDTO config = ConfigLoadScheduler.getConfigWithException(DEFAULT_INTERNAL_MSG_RECEIVE_WAY);
            return config.getValue();
        }
        //优先使用外部成员指定的渠道发
        String exMemberSetting = getMemberMsgReceiveWaySetting(authoredUser, exMembers.get(0));
        if (StringUtils.isNotBlank(exMemberSetting)) {
            log.info("getTeamMsgReceiveWay(), {} 's external setting: {}", tid, exMemberSetting);
            return exMemberSetting;
        }
        // Without a tenant there is no tenant setting to read, so the external default is used
        // directly.
        if (StringUtils.isBlank(authoredUser.getTenantId())) {
            log.info("getTeamMsgReceiveWay(), {} has external member but has no tenant", tid);
            ConfigDTO config = ConfigLoadScheduler.getConfigWithException(DEFAULT_EXTERNAL_MSG_RECEIVE_WAY);
            return config.getValue();
        }
        // Can insert the tenant's row as a side effect when none exists yet.
        MsgReceiveWayQryRetDTO tenantSetting = queryTenantSetting(authoredUser);
        if (CollectionUtils.isNotEmpty(tenantSetting.getSelected())) {
            log.info("getTeamMsgReceiveWay(), {} return tenant first setting.", tid);
            //返回用户设置的第一个渠道
            return tenantSetting.getSelected().get(0).getUniqueName();
        }
        // Reached when the tenant row exists but has no channel selected.
        ConfigDTO config = ConfigLoadScheduler.getConfigWithException(DEFAULT_EXTERNAL_MSG_RECEIVE_WAY);
        log.info("getTeamMsgReceiveWay(), {} return default external setting.", tid);
        return config.getValue();
    }

    /**
     * 获取群聊中的外部成员
     *
     * @param tid
     * @return
     */
    private List<TeamMemberInfoDTO> getTeamExternalMembers(Long tid) {
        List<TeamMemberInfoDTO> teamMembers = imService.queryTeamMembers(tid);
        if (CollectionUtils.isEmpty(teamMembers)) {
            return Collections.emptyList();
        }
        // Members are kept only when isExternal is true; an empty or missing member list gives an
        // empty list, which the caller treats as an internal-only group.
        return teamMembers.stream().filter(TeamMemberInfoDTO::isExternal).collect(Collectors.toList());
    }

    /**
     * 获取用户的接收设置
     *
     * @param authoredUser
     * @param memberInfoDTO
     * @return
     */
    private String getMemberMsgReceiveWaySetting(AuthoredUser authoredUser, TeamMemberInfoDTO memberInfoDTO) {
        // When ifExternal is 0 the member is looked up by eocId, otherwise by uniqueId; a missing
        // tenantSid is sent as 0.
        String accountId = 0 == memberInfoDTO.getIfExternal().intValue() ? memberInfoDTO.getEocId() : memberInfoDTO.getUniqueId();
        Long tenantSid = null != memberInfoDTO.getTenantSid() ? memberInfoDTO.getTenantSid().longValue() : 0L;
        String contactStr = userService.getUserAcceptContacts(accountId, tenantSid, authoredUser.getToken());
        // An empty or null contact string becomes null, so callers can fall back to defaults with
        // a single blank check.
        if (StringUtils.isNotEmpty(contactStr)) {
            return contactStr;
        }
        return null;
    }

    /**
     * 获取成员设置的接收渠道，外部成员优先用其设置，无设置则取默认值
     * @param authoredUser
     * @param memberInfoDTO
     * @return
     */
    @Override
    public String getMemberReceiveWay(AuthoredUser authoredUser, TeamMemberInfoDTO memberInfoDTO) {
        // Unlike getTeamMsgReceiveWay, the tenant setting is not consulted here: an external
        // member gets their own contacts or the external default, and an internal member always
        // gets the internal default.
        if (memberInfoDTO.isExternal()) {
            String msgReceiveWay = getMemberMsgReceiveWaySetting(authoredUser, memberInfoDTO);
            if (StringUtils.isNotBlank(msgReceiveWay)) {
                return msgReceiveWay;
            }
            ConfigDTO config = ConfigLoadScheduler.getConfigWithException(DEFAULT_EXTERNAL_MSG_RECEIVE_WAY);
            return config.getValue();
        } else {
            ConfigDTO config = ConfigLoadScheduler.getConfigWithException(DEFAULT_INTERNAL_MSG_RECEIVE_WAY);
            return config.getValue();
        }
    }

}
