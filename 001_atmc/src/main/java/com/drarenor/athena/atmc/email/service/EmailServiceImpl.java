/*
 * Builds, personalises and sends task notification emails, and keeps the email template
 * configuration: templates, their bindings to task activities, and their recipient lists. A resend
 * validates the email type, loads the stored emailMessage of the first unclosed BPM activity,
 * fills in the task link, swaps the event id for the recipient's language, and hands the JSON to
 * SendEmailService. The template methods upsert, list, describe, edit and toggle ActivityEmail
 * rows, their ActivityEmailRelation rows and their ActivityEmailStaff rows. Link building and
 * language lookup read the current user from AppAuthContextHolder, so callers need an
 * authenticated context on the thread.
 */
package com.drarenor.athena.atmc.email.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.dao.ActivityEmailMapper;
import com.drarenor.athena.atmc.dao.ActivityEmailStaffMapper;
import com.drarenor.athena.atmc.dao.EmailMapper;
import com.drarenor.athena.atmc.domain.ActivityEmail;
import com.drarenor.athena.atmc.domain.ActivityEmailRelation;
import com.drarenor.athena.atmc.domain.ActivityEmailStaff;
import com.drarenor.athena.atmc.email.domain.EmailResendBacklogDTO;
import com.drarenor.athena.atmc.email.domain.EmailResendDTO;
import com.drarenor.athena.atmc.email.domain.EmailRulesDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateBindDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateListDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateStateDTO;
import com.drarenor.athena.atmc.email.domain.EmailTypeEnum;
import com.drarenor.athena.atmc.email.domain.EmailTypeRemindEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.emc.EmcService;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmApplicationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.util.ExceptionMessageUtils;
import com.drarenor.athena.atmc.util.PropertyPlaceholderUtil;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <code>com.drarenor.athena.atmc.email.service.EmailServiceImpl</code>
 */
@Service
public class EmailServiceImpl implements EmailService {

    private static final Logger log = LoggerFactory.getLogger(EmailServiceImpl.class);

    /**
     * Placeholder name that buildTaskEmailContent resolves, anywhere in the serialized email JSON,
     * to the generated task link.
     */
    private static final String TASK_URL_PLACEHOLDER    = "task_url";
    /**
     * Path segment placed between the web URI and the backlog id when genTaskLinkUrl builds a task
     * link.
     */
    private static final String TASK_SHARED_URL         = "task/detail/";
    /**
     * Account type that makes genTaskLinkUrl append "&ver=20"; the resend path picks it when the
     * work item targets the external common tenant.
     */
    public static final String ACCOUNT_TYPE_ENTERPRISE  = "ENTERPRISE";
    /**
     * Default account type for resends; it adds nothing to the generated link.
     */
    public static final String ACCOUNT_TYPE_COMMON      = "COMMON";
    /**
     * Key in the email JSON whose non-blank value turns on the per-language event id replacement
     * in replaceEmailEventId.
     */
    private static final String EMAIL_CODE_KEY          = "emailCode";

    /**
     * Tenant id given to templates bound without a tenant; templateList ranks these rows below
     * tenant-specific rows that share a previewId.
     */
    private static final String TENANT_SYSTEM = "System";
    @Autowired
    private EnvProperties envProperties;

    /**
     * Set through the constructor rather than by field injection, so it is available as soon as
     * the bean is built.
     */
    private SendEmailService sendEmailService;
    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private UserService userService;

    @Autowired
    private EmailMapper emailMapper;
    @Autowired
    private ActivityEmailMapper activityEmailMapper;
    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;
    @Autowired
    private ActivityEmailStaffMapper activityEmailStaffMapper;
    @Autowired
    MessageUtils messageUtils;

    @Autowired
    private EmcService emcService;

    /**
     * Reference to this service as a Spring bean; resendBacklogEmail calls sendEmail through it
     * rather than on this, so the call goes through the container-managed bean.
     */
    @Autowired
    private EmailService emailService;

    @Autowired
    PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    PtmService ptmService;

    /**
     * Supplies the proxyToken query parameter that genTaskLinkUrl puts into every task link.
     */
    @Autowired
    private TenantTokenService tenantTokenService;


    /**
     * Constructor injection for the sender; all other collaborators are field-injected after
     * construction.
     */
    @Autowired
    public EmailServiceImpl(SendEmailService sendEmailService) {
        this.sendEmailService = sendEmailService;
    }

    /**
     * The order matters: the type check runs before any database work, and the content is fully
     * built, with the task link filled in, before the event id is swapped and the email is sent.
     */
    @Override
    public void resendEmail(EmailResendDTO emailResendDTO) {
        checkEmailType(emailResendDTO.getEmailType());

        // Throws business exceptions when the activity, its emailMessage or its work items are
        // missing, so nothing is sent in those cases.
        JSONObject emailContent = buildResendEmailContent(emailResendDTO);

        JSONObject newEmailContent = replaceEmailEventId(emailResendDTO.getProcessSerialNumber(), emailContent);
        sendEmail(newEmailContent);
    }

    /**
     * Returns either origEmailContent itself or a new JSONObject carrying the replacement event id
     * and meta. Any exception in the lookup chain is logged and the original object is returned,
     * so a failing user or theme map call never blocks sending.
     */
    @Override
    public JSONObject replaceEmailEventId(String processSerialNumber, JSONObject origEmailContent) {
        log.info("[SendEmail] {}, replace email eventId, emailContent: {}", processSerialNumber, origEmailContent);
        // Without a non-blank emailCode there is no language-specific event to look up, so the
        // content is returned untouched.
        if (!origEmailContent.containsKey(EMAIL_CODE_KEY)
                || StringUtils.isBlank(origEmailContent.getString(EMAIL_CODE_KEY))) {
            return origEmailContent;
        }
        String emailCode = origEmailContent.getString(EMAIL_CODE_KEY);
        try {
            //1. set cc field from message
            if (origEmailContent.containsKey("cooperateContacts")
                    && origEmailContent.get("cooperateContacts") != null) {
                List<String> cooperateContacts = origEmailContent.getJSONArray("cooperateContacts");
                origEmailContent.put("ccContacts", Joiner.on(";").join(cooperateContacts));
            }
            // The contacts field is looked up as a single email address; if no user, or a user
            // with a blank id, is found, the content is sent without language personalisation.
            String contacts = origEmailContent.getString("contacts");
            UserDTO userInfo = userService.queryByEmail(contacts);
            if (null == userInfo || !StringUtils.isNotBlank(userInfo.getId())) {
                return origEmailContent;
            }
            //2. set lang from the user's language profile
            String lang = getUserLangWithDefaultVal(processSerialNumber, userInfo);

            //3. replace email event from km toc module
            Map emailEventConfig = themeMapService.getEmailEventIdByLocale(emailCode, lang);
            // The theme map must return a non-null eventId whose string form is not blank;
            // otherwise the original event id is kept.
            if (null == emailEventConfig || null == emailEventConfig.get("eventId")
                    || !StringUtils.isNotBlank(String.valueOf(emailEventConfig.get("eventId")))) {
                return origEmailContent;
            }
            //4. replace email event id, build a new msg copy
            JSONObject newEmailContent = JSONObject.fromObject(origEmailContent);
            // The new id is written into the copy built on the line above, and put hands back the
            // previous value so it can be logged.
            String newEmailEventId = String.valueOf(emailEventConfig.get("eventId"));
            Object oldEmailEventId = newEmailContent.put("eventId", newEmailEventId);
            log.info("[SendEmail] {}, replace oldEventId: {} to newEventId: {} for contacts: {} ", processSerialNumber,
                    oldEmailEventId, newEmailEventId, contacts);
            // Meta from the event config is injected only when the config has one and the email
            // already has message.data; otherwise just the eventId changes.
            if (null != emailEventConfig.get("meta") && newEmailContent.containsKey("message")
                    && null != newEmailContent.getJSONObject("message")) {
                JSONObject emailMsg = newEmailContent.getJSONObject("message");
                if (emailMsg.containsKey("data") && null != emailMsg.get("data")) {
                    // Round-tripping meta through a JSON string turns it into plain maps and lists
                    // before it is stored under data.
                    emailMsg.getJSONObject("data").put("meta", JsonUtils.jsonToObject(
                            JsonUtils.objectToString(emailEventConfig.get("meta")), Object.class));
                }
                newEmailContent.put("message", emailMsg);
            }
            return newEmailContent;
        } catch (Exception ex) {
            log.warn("[SendEmail] {}, replace email eventId occur error, emailContent: {}, exception: {}",
                    processSerialNumber, origEmailContent, ex.getMessage());
        }
        return origEmailContent;
    }

    /**
     * Needs an authored user in AppAuthContextHolder, because its token is used for the
     * cross-tenant language lookup.
     */
    private String getUserLangWithDefaultVal(String processSerialNumber, UserDTO userInfo) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String lang = userService.getUserLangMetadataAllTenant(userInfo.getId(), authoredUser.getToken());
        if (StringUtils.isBlank(lang)) {
            // Only a configured default of exactly "SIMPLIFIED_CHINESE" gives "zh_CN"; any other
            // value, null included, gives "zh_TW".
            lang = StringUtils.equals("SIMPLIFIED_CHINESE", envProperties.getDefaultLanguage()) ?
                    Locale.SIMPLIFIED_CHINESE.toString() : Locale.TRADITIONAL_CHINESE.toString();
            log.info("[SendEmail] {}, user: {} not set language profile, use default language: {}",
                    processSerialNumber, userInfo.getId(), lang);
        } else {
            log.info("[SendEmail] {}, user: {}'s language profile setting is {}",
                    processSerialNumber, userInfo.getId(), lang);
        }
        return lang;
    }

    /**
     * Plain delegation; every send path in this class ends here.
     */
    @Override
    public void sendEmail(JSONObject emailContent) {
        sendEmailService.sendEmail(emailContent);
    }

    /**
     * Matches the type against the enum constant names without regard to case, so any casing of a
     * constant name passes; null or an unknown name throws UNSUPPORTED.
     */
    private void checkEmailType(String emailType) {
        for (EmailTypeEnum emailTypeEnum : EmailTypeEnum.values()) {
            if (StringUtils.equalsIgnoreCase(emailType, emailTypeEnum.name())) {
                return;
            }
        }
        throw ErrorCodeEnum.UNSUPPORTED.getBusinessException("Unsupported email type: " + emailType);
    }

    /**
     * Only the taskEmail type is supported for resending, so other EmailTypeEnum values that pass
     * checkEmailType are still rejected here.
     */
    private JSONObject buildResendEmailContent(EmailResendDTO emailResendDTO) {
        String emailType = emailResendDTO.getEmailType();
        //目前仅支持任务邮件的重发
        if (StringUtils.equalsIgnoreCase(emailType, EmailTypeEnum.taskEmail.name())) {
            return buildResendTaskEmailContent(emailResendDTO);
        }
        throw ErrorCodeEnum.UNSUPPORTED.getBusinessException("Unsupported email type: " + emailType);
    }

    private JSONObject buildResendTaskEmailContent(EmailResendDTO emailResendDTO) {
        // Only an unclosed activity for this process serial number and activity code qualifies; a
        // closed or missing one is reported as BACKLOG_NOT_EXIST_OR_CLOSED.
        BpmActivity bpmActivity = bpmActivityMapper
                .selectFirstUnClosedByProcessSerialNumberAndActivityId(emailResendDTO.getProcessSerialNumber(),
                emailResendDTO.getActivityCode());
        if (null == bpmActivity) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        // The email body must already be stored in the activity data under emailMessage; this
        // method only rebuilds the link, it never composes a new body.
        if (null == bpmActivity.getData() || !bpmActivity.getData().containsKey("emailMessage")) {
            throw ErrorCodeEnum.NOT_FOUND.getBusinessException("no available email message found in bpm data");
        }
        // Work items are loaded by the activity's database id; an activity without work items
        // counts as closed.
        List<BpmActivityWorkitem> workItemList = bpmActivityWorkitemMapper.selectByBpmActivitySqlId(bpmActivity.getId());
        if (null == workItemList || workItemList.isEmpty()) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        // Only the first work item is used: its id goes into the task link and its target tenant
        // decides the account type.
        BpmActivityWorkitem workitem = workItemList.get(0);
        String accountType = ACCOUNT_TYPE_COMMON;//默认取常用帐号
        // Objects.equals also treats two null tenant ids as equal, which would select ENTERPRISE
        // as well.
        if (Objects.equals(workitem.getTargetTenantId(), envProperties.getExternalCommonTenantId())) {
            //the external common tenant is sent as an ENTERPRISE account
            accountType = ACCOUNT_TYPE_ENTERPRISE;
        }
        return buildTaskEmailContent(bpmActivity.getData().getJSONObject("emailMessage"), workitem.getId(), accountType,
                workitem.getTargetTenantId());
    }

    /**
     * Serializes the email JSON to text, resolves the task_url placeholder wherever it appears,
     * then parses the result back. The replacement is plain text, so the link has to stay valid
     * inside JSON strings. The input object is left unchanged.
     */
    @Override
    public JSONObject buildTaskEmailContent(JSONObject emailContent, Long workItemId, String accountType, String targetTenantId) {
        String taskSharedUrl = genTaskLinkUrl(workItemId, accountType, targetTenantId);
        log.info("[SendEmail] Prepare send email for workItemId {}", workItemId);
        String emailContentStr = PropertyPlaceholderUtil.resolve(emailContent.toString(), TASK_URL_PLACEHOLDER, taskSharedUrl);
        return JSONObject.fromObject(emailContentStr);
    }

    /**
     * Sends only when emailMessage has non-blank contacts, and skips silently otherwise. The
     * backlog id becomes the id in the task link, and the event id swap is keyed by
     * processSerialNumber for logging.
     */
    @Override
    public void sendEmail(Long backlogId, String processSerialNumber, JSONObject jsonObject, String accountType, String targetTenantId) {
        JSONObject emailMessage = jsonObject.getJSONObject("emailMessage");
        if (emailMessage.containsKey("contacts") && !StringUtils.isBlank(emailMessage.getString("contacts"))) {
            JSONObject taskEmailContent = buildTaskEmailContent(jsonObject.getJSONObject("emailMessage"), backlogId,
                    accountType, targetTenantId);
            JSONObject newTaskEmailContent = replaceEmailEventId(processSerialNumber, taskEmailContent);
            sendEmail(newTaskEmailContent);
        }
    }

    /**
     * 一个模块&单据 可以存在多个模板 , 一个模板需要关联多个流程的多个活动
     *
     * @param emailTemplateBindDTO
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void bindTemplate(EmailTemplateBindDTO emailTemplateBindDTO){
        // Upserts a template keyed on tenant, type and previewId, then fully replaces its activity
        // bindings and recipients. The whole method runs in one transaction, so a failure in any
        // insert or delete rolls back all of it.
        log.info("[EmailTemplateBindDTO]: {}", emailTemplateBindDTO);
        // A blank tenant id is stored as the System tenant, so System becomes part of the lookup
        // key below as well.
        if(StringUtils.isBlank(emailTemplateBindDTO.getTenantId())){
            emailTemplateBindDTO.setTenantId(TENANT_SYSTEM);
        }
        //查询邮件模块和单据是否存在, 如果已存在,更新模板和活动的关联关系即可
        QueryWrapper<ActivityEmail> queryWrapper = new QueryWrapper<>();
        // The lookup expects at most one template per tenant, type and previewId, because
        // selectOne is used.
        queryWrapper.eq("tenant_id", emailTemplateBindDTO.getTenantId());
        queryWrapper.eq("type", emailTemplateBindDTO.getType());
        queryWrapper.eq("preview_id",emailTemplateBindDTO.getPreviewId());
        ActivityEmail activityEmailExist = emailMapper.selectOne(queryWrapper);
        // New template: a snowflake id is generated here and reused as the foreign key for every
        // relation and staff row inserted below.
        if (activityEmailExist == null) {
            //新增记录
            ActivityEmail activityEmail = ActivityEmail.builder()
                    .emailId(SnowflakeIdWorker.getInstance().newId())
                    .tenantId(emailTemplateBindDTO.getTenantId())
                    .appCode(emailTemplateBindDTO.getAppCode())
                    .emailName(emailTemplateBindDTO.getEmailName().toString())
                    .description(emailTemplateBindDTO.getDescription().toString())
                    .type(emailTemplateBindDTO.getType())
                    .state(emailTemplateBindDTO.getState())
                    .previewId(emailTemplateBindDTO.getPreviewId())
                    .uptateBy(emailTemplateBindDTO.getUptateBy())
                    .langName(emailTemplateBindDTO.getLangName())
                    .build();
            // Both timestamps are set to now on creation; the update branch refreshes only
            // modify_date.
            activityEmail.setCreateDate(LocalDateTime.now());
            activityEmail.setModifyDate(LocalDateTime.now());
            emailMapper.insert(activityEmail);

            // The id comes from the builder, not from the database, so it is known before the
            // insert returns.
            Long savedEmailId = activityEmail.getEmailId();
            //init activity_email_relation data
            List<Map<String, String>> activityList = emailTemplateBindDTO.getActivityList();
            List<ActivityEmailRelation> activityEmailRelations = new ArrayList<>();
            // Each activity map supplies only its "taskId" and "activityId" entries; any other
            // keys are ignored.
            activityList.forEach(activity -> {
                ActivityEmailRelation activityEmailRelation = ActivityEmailRelation.builder()
                        .id(SnowflakeIdWorker.getInstance().newId())
                        .tenantId(emailTemplateBindDTO.getTenantId())
                        .emailId(savedEmailId)
                        .taskId(activity.get("taskId"))
                        .activityId(activity.get("activityId")).build();
                activityEmailRelation.setCreateDate(LocalDateTime.now());
                activityEmailRelation.setModifyDate(LocalDateTime.now());
                activityEmailRelations.add(activityEmailRelation);
            });
            //init activity_email_staff data
            List<String> receiveStaff = emailTemplateBindDTO.getReceiveStaff();
            List<ActivityEmailStaff> staffs = new ArrayList<>();
            // Each recipient is stored by email address only; staffId is always null here.
            receiveStaff.forEach(email -> {
                ActivityEmailStaff activityEmailStaff = ActivityEmailStaff.builder()
                        .id(SnowflakeIdWorker.getInstance().newId())
                        .tenantId(emailTemplateBindDTO.getTenantId())
                        .staffEmail(email)
                        .staffId(null)
                        .emailId(savedEmailId)
                        .tenantId(emailTemplateBindDTO.getTenantId()).build();
                activityEmailStaff.setCreateDate(LocalDateTime.now());
                activityEmailStaff.setModifyDate(LocalDateTime.now());
                staffs.add(activityEmailStaff);
            });
            // The template row is inserted first, then the relations and staff rows that point to
            // its emailId.
            activityEmailMapper.insertBatch(activityEmailRelations);
            activityEmailStaffMapper.insertBatch(staffs);
        } else {
            //更新
            UpdateWrapper<ActivityEmail> updateWrapper = new UpdateWrapper<>();
            // The existing row keeps its emailId, tenant and previewId, and uptate_by is not
            // changed in this branch; the remaining descriptive fields and the state are
            // overwritten.
            updateWrapper.eq("email_id",activityEmailExist.getEmailId())
                    .set("state", emailTemplateBindDTO.getState())
                    .set("modify_date", LocalDateTime.now())
                    .set("app_code",emailTemplateBindDTO.getAppCode())
                    .set("email_name", emailTemplateBindDTO.getEmailName().toString())
                    .set("description", emailTemplateBindDTO.getDescription().toString())
                    .set("type", emailTemplateBindDTO.getType())
                    .set("lang_name",emailTemplateBindDTO.getLangName());
            emailMapper.update(null,updateWrapper);

            //delete activity_email_relation old data and  save all new data
            QueryWrapper<ActivityEmailRelation> deleteRelation = new QueryWrapper<>();
            deleteRelation.eq("email_id",activityEmailExist.getEmailId());
            // Delete and reinsert replaces all bindings: an activity missing from the new list
            // loses its binding, and one listed twice gets two rows.
            activityEmailMapper.delete(deleteRelation);

            List<Map<String, String>> activityList = emailTemplateBindDTO.getActivityList();
            List<ActivityEmailRelation> activityEmailRelations = new ArrayList<>();
            activityList.forEach(activity -> {
                ActivityEmailRelation activityEmailRelation = ActivityEmailRelation.builder()
                        .id(SnowflakeIdWorker.getInstance().newId())
                        .tenantId(emailTemplateBindDTO.getTenantId())
                        .emailId(activityEmailExist.getEmailId())
                        .taskId(activity.get("taskId"))
                        .activityId(activity.get("activityId")).build();
                activityEmailRelation.setCreateDate(LocalDateTime.now());
                activityEmailRelation.setModifyDate(LocalDateTime.now());
                activityEmailRelations.add(activityEmailRelation);
            });
            // Relations are reinserted under the existing emailId, so references to the template
            // id elsewhere stay valid.
            activityEmailMapper.insertBatch(activityEmailRelations);

            //delete activity_email_staff old data and save data by receiveStaff
            QueryWrapper<ActivityEmailStaff> deleteStaffs = new QueryWrapper<>();
            deleteStaffs.eq("email_id", activityEmailExist.getEmailId());
            // Recipients are replaced the same way as the bindings: all old staff rows for this
            // template are removed before the new list is inserted.
            activityEmailStaffMapper.delete(deleteStaffs);

            List<String> receiveStaff = emailTemplateBindDTO.getReceiveStaff();
            List<ActivityEmailStaff> staffs = new ArrayList<>();
            receiveStaff.forEach(email -> {
                ActivityEmailStaff activityEmailStaff = ActivityEmailStaff.builder()
                        .id(SnowflakeIdWorker.getInstance().newId())
                        .tenantId(emailTemplateBindDTO.getTenantId())
                        .staffEmail(email)
                        .staffId(null)
                        .emailId(activityEmailExist.getEmailId())
                        .tenantId(emailTemplateBindDTO.getTenantId()).build();
                activityEmailStaff.setCreateDate(LocalDateTime.now());
                activityEmailStaff.setModifyDate(LocalDateTime.now());
                staffs.add(activityEmailStaff);
            });
            activityEmailStaffMapper.insertBatch(staffs);
        }
    }

    /**
     * Lists the user's templates plus System templates in the user's language, keeps the tenant's
     * own row where both share a previewId, adds localized app names, sorts newest first and pages
     * in memory.
     */
    @Override
    public EmailTemplateListDTO templateList(AuthoredUser user, Long pageNo, Long pageSize) {
        EmailTemplateListDTO emailTemplateListDTO = EmailTemplateListDTO.builder().build();
        // The user's language profile filters the templates in the query; the request locale below
        // is used only to pick app names.
        String langName = userService.getUserLangMetadataAllTenant(user.getUserId(), user.getToken());
        Locale locale = LocaleContextHolder.getLocale();
        List<EmailTemplateDTO> emailTemplateDTOList = new ArrayList<>();
        List<ActivityEmail> templateList = emailMapper.selectTemplates(user.getTenantId(),null,null,null, langName);
        // Groups rows by previewId so that System and tenant rows for the same template can be
        // compared; every row needs a non-null previewId.
        Map<String, List<ActivityEmail>> group = templateList.stream().collect(Collectors.groupingBy(ActivityEmail::getPreviewId));
        //按previewId去重，租户数据优先于System数据
        List<ActivityEmail> templates = new ArrayList<>();
        // In a group with more than one row, System rows are dropped: a tenant row T and a System
        // row S with the same previewId leave only T, while single-row groups are kept whatever
        // their tenant.
        group.forEach((s,l)->{
            if (l.size()>1){
                for (Iterator<ActivityEmail> iterator = l.iterator(); iterator.hasNext(); ) {
                    ActivityEmail activityEmail = iterator.next();
                    if (TENANT_SYSTEM.equals(activityEmail.getTenantId())){
                        iterator.remove();
                    }
                }
            }
            templates.addAll(l);
        });
        // Each distinct app code is fetched from the theme map once, rather than once per
        // template.
        List<String> appCodeList = templates.stream().map(ActivityEmail::getAppCode).distinct().collect(Collectors.toList());
        Map<String, TmApplicationDTO> applicationMap  = Maps.newHashMap();
        appCodeList.stream().forEach(appCode->{
            TmApplicationDTO dto = applicationMap.put(appCode, themeMapService.getApplicationByCode(appCode));
        });

        templates.forEach(activityEmail -> {
            TmApplicationDTO tmApplicationDTO = applicationMap.get(activityEmail.getAppCode());
            String appName  = "";
            if (tmApplicationDTO == null) {
                log.warn("app info get from km is null,appCode:{}",activityEmail.getAppCode());
            }else {
                // The app's own name is stored under zh_CN in its lang name map, then the entry
                // for the request locale (for example "zh_TW") is chosen; a missing entry gives
                // "".
                Map<String, Object> lang = tmApplicationDTO.getLang();
                Map name = (Map) lang.get("name");
                name.put("zh_CN",tmApplicationDTO.getName());
                appName = Objects.toString(name.get(locale.toString()), "");
            }
            EmailTemplateDTO emailTemplateDTO = EmailTemplateDTO.builder()
                    .appName(appName)
                    .emailId(activityEmail.getEmailId())
                    .emailName(activityEmail.getEmailName())
                    .description(activityEmail.getDescription())
                    .type(parseEmailTypeName(activityEmail.getType()))
                    .state(activityEmail.getState())
                    .uptateBy(activityEmail.getUptateBy())
                    .updateTime(activityEmail.getModifyDate())
                    .activityList(activityEmail.getActivityList()).build();
            emailTemplateDTOList.add(emailTemplateDTO);
        });
        // Sorted by modify date, newest first; every template needs a modify date for this
        // comparison.
        emailTemplateDTOList.sort(Comparator.comparing(EmailTemplateDTO::getUpdateTime).reversed());
        List<EmailTemplateDTO> resultList = new ArrayList<>();
        // pageNo is 1-based. With 25 templates and pageSize 10, page 3 gives start 20 and end
        // min(30,25)=25, so 5 items. Page 4 gives start 30 and end 25, which falls back to the
        // first page, items 0 to 9.
        if (pageNo != null && pageSize != null) {
            int startIndex = (int) ((pageNo - 1) * pageSize);
            int endIndex = (int) Math.min(startIndex + pageSize, emailTemplateDTOList.size());
            if (endIndex <= startIndex) {
                //pageNo太大时,从头开始取
                startIndex = 0;
                endIndex = (int) Math.min(pageSize, emailTemplateDTOList.size());
            }
            resultList.addAll(emailTemplateDTOList.subList(startIndex,endIndex));
        } else {
            resultList.addAll(emailTemplateDTOList);
        }

        // Total is the count after de-duplication and before paging, so it does not change with
        // pageNo.
        Long total = Long.valueOf(emailTemplateDTOList.size());
        emailTemplateListDTO.setTemplateList(resultList);
        emailTemplateListDTO.setTotal(total);
        return  emailTemplateListDTO;
    }

    /**
     * Maps the numeric type to a message key through the enum and localizes it; an unknown type
     * gives "".
     */
    private String parseEmailTypeName(Integer type){
        String typeName =EmailTypeRemindEnum.parseNameByType(type);
        return StringUtils.isNotBlank(typeName) ? exceptionMessageUtils.getMessageWithDefaultLocale(typeName) : "";
    }

    /**
     * Returns null when the template does not exist. Otherwise it builds the rule view from the
     * template row, the theme map task and activity names, and the EMC template URL, and throws a
     * business exception when any required name or URL is missing.
     */
    @Override
    public EmailRulesDTO emailRules(AuthoredUser user, Long emailId) throws Exception {
        EmailRulesDTO emailRulesDTO=null;
        ActivityEmail activityEmail = emailMapper.selectTemplateByEmailId(emailId);
        Locale locale = LocaleContextHolder.getLocale();
        if(activityEmail !=null ){
            String type = parseEmailTypeName(activityEmail.getType());
            List<ActivityEmailStaff> staffs = activityEmail.getReceiveStaff();
            // Recipients with an empty address are skipped before the list is formatted.
            List<String> reveiveStaffList = staffs.stream().filter(staff -> StringUtils.isNotEmpty(staff.getStaffEmail())).map(ActivityEmailStaff::getStaffEmail).collect(Collectors.toList());
            String reveiveStaff = null;
            if(CollectionUtils.isNotEmpty(reveiveStaffList)){
                reveiveStaff = reveiveStaffList.toString();
            }
            // The recipient list's toString "[a@x, b@x]" loses its brackets and spaces, giving
            // "a@x,b@x", the same comma form that editEmailRules splits. pushTiming wraps the
            // localized type in 【】 ahead of a localized suffix.
            emailRulesDTO = EmailRulesDTO.builder().emailId(activityEmail.getEmailId())
                    .emailName(activityEmail.getEmailName())
                    .description(activityEmail.getDescription())
                    .type(type)
                    .pushTiming("【" + type+ "】"+exceptionMessageUtils.getMessageWithDefaultLocale("email.template.push.timing"))
                    .receiveStaff(reveiveStaff == null ? "":reveiveStaff.substring(1,reveiveStaff.length()-1).replace(" ",""))
                    .build();
            List<ActivityEmailRelation> activityEmailRelations = activityEmail.getActivityList();
            List<Map<String, Object>> activityList = new ArrayList<>();
            // Every bound task is checked for a name, but activity entries are added only for
            // backlog-type templates; other types end with an empty activity list.
            for (ActivityEmailRelation activityEmailRelation : activityEmailRelations) {
                List<String> activityStrs = new ArrayList<>();
                TmTaskDefineResponseDTO taskDef = themeMapService.getTask(activityEmailRelation.getTaskId());
                if(taskDef == null || StringUtils.isBlank(taskDef.getTaskName().toString())){
                    throw ErrorCodeEnum.KM_GET_TASK_ACTIVITY_NAME_FAIL.getBusinessExceptionWithArgs(activityEmailRelation.getTaskId(),activityEmailRelation.getActivityId());
                }
                JSONObject taskNameLocale = JSONObject.fromObject(taskDef.getTaskName());
                // The task name is picked from its locale map by the request locale string, for
                // example "zh_CN".
                String taskName = (String) taskNameLocale.get(locale.toString());

                if(EmailTypeRemindEnum.isBacklog(activityEmail.getType())){
                    TmActivityResponseDTO activityDef = themeMapService.getActivityAction(activityEmailRelation.getTaskId(),activityEmailRelation.getActivityId(), TmPageName.TASK_CARD_NAME.getValue());
                    String activityName = "";
                    // A missing or empty lang map on the activity counts as a failed name lookup,
                    // as does a blank task or activity name further on.
                    if(activityDef == null || MapUtils.isEmpty(activityDef.getLang())){
                        throw ErrorCodeEnum.KM_GET_TASK_ACTIVITY_NAME_FAIL.getBusinessExceptionWithArgs(activityEmailRelation.getTaskId(),activityEmailRelation.getActivityId());
                    }

                    // If lang has no "name" entry, activityName stays "" and the blank-name check
                    // below throws.
                    if (null != activityDef && null != activityDef.getLang() && activityDef.getLang().containsKey("name") ) {
                        Map<String, Object> activityNameMap = (Map<String, Object>)activityDef.getLang().get("name");
                        if(activityNameMap !=null){
                            JSONObject activityNameLocale = JSONObject.fromObject(activityNameMap);
                            activityName = activityNameLocale.get(locale.toString()) == null?"":(String)activityNameLocale.get(locale.toString());
                            activityStrs.add(activityName);
                        }
                    }
                    if(StringUtils.isBlank(taskName) || StringUtils.isBlank(activityName)){
                        throw ErrorCodeEnum.KM_GET_TASK_ACTIVITY_NAME_FAIL.getBusinessExceptionWithArgs(activityEmailRelation.getTaskId(),activityEmailRelation.getActivityId());
                    }
                    // Each entry is a one-key map from task name to a list holding one activity
                    // name, so a task bound to two activities shows up as two separate maps.
                    Map<String, Object> activitys = new HashMap<>();
                    activitys.put(taskName,activityStrs);
                    activityList.add(activitys);
                }
            }
            // Notice settings come from EMC by previewId; an empty answer is only logged here, but
            // it leaves templates empty, so the URL check below throws.
            List<Map<String, Object>> noticeSettingList = emcService.getNoticesSettings(user, activityEmail.getPreviewId());
            Map<String, Object> noticesSettings = new HashMap<>();
            Map<String, Object> templates = new HashMap<>();
            if(CollectionUtils.isEmpty(noticeSettingList)){
                log.info("notice settings get from emc is empty,previewId is {}",activityEmail.getPreviewId());
            }else{

                // Only the first setting of type "email" is used, and its templates list must not
                // be empty.
                Optional<Map<String, Object>> emailNoticeSettingOptional = noticeSettingList.stream().filter(noticesSetting -> "email".equals(noticesSetting.get("type"))).findFirst();
                if(!emailNoticeSettingOptional.isPresent()){
                    throw ErrorCodeEnum.EMC_GET_NOTICE_SETTINGS_FAIL.getBusinessExceptionWithArgs(activityEmail.getPreviewId());
                }
                noticesSettings = emailNoticeSettingOptional.get();

                if( null == noticesSettings.get("templates") || CollectionUtils.isEmpty((List<Map<String, Object>>) noticesSettings.get("templates"))){
                    throw ErrorCodeEnum.EMC_GET_NOTICE_SETTINGS_FAIL.getBusinessExceptionWithArgs(activityEmail.getPreviewId());
                }
                List<Map<String, Object>> templateList= (List<Map<String, Object>>) noticesSettings.get("templates");

                // Template languages use hyphens, so a locale such as zh_CN is matched as "zh-CN";
                // with no match, templates stays empty and the check below throws.
                Optional<Map<String, Object>> templatesOptional = templateList.stream().filter(template -> StringUtils.replaceChars(locale.toString(),'_','-').equals(template.get("language"))).findFirst();
                if(templatesOptional.isPresent()){
                    templates = templatesOptional.get();
                }
            }
            if(MapUtils.isEmpty(templates) || !templates.containsKey("templateUrl") || StringUtils.isBlank(templates.get("templateUrl").toString())){
                throw ErrorCodeEnum.EMC_GET_NOTICE_SETTINGS_FAIL.getBusinessExceptionWithArgs(activityEmail.getPreviewId());
            }
            // The URL and the activity list are filled in last, after every lookup has succeeded.
            emailRulesDTO.setTemplateUrl(templates.get("templateUrl").toString());
            emailRulesDTO.setActivityList(activityList);

        }
        return emailRulesDTO;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void editEmailRules(AuthoredUser user, EmailRulesDTO emailRulesDTO) throws Exception {
        // The template must exist, because its tenant id and email id are read below.
        ActivityEmail activityEmail = emailMapper.selectTemplateByEmailId(emailRulesDTO.getEmailId());
        QueryWrapper<ActivityEmailStaff>  deleteCondition = new QueryWrapper<>();
        deleteCondition.eq("email_id",emailRulesDTO.getEmailId());
        // Existing recipients are deleted first, so a blank receiveStaff leaves the template with
        // no recipients, and in that case uptate_by is not refreshed.
        activityEmailStaffMapper.delete(deleteCondition);
        if(StringUtils.isBlank(emailRulesDTO.getReceiveStaff())){
            log.warn("receive staff is blank ,emailId:{}",emailRulesDTO.getEmailId());
            return;
        }
        // The comma-separated list is split and de-duplicated as exact strings, so "a@x,a@x"
        // yields one recipient row.
        String[] staffStrs = emailRulesDTO.getReceiveStaff().split(",");
        Stream<String> stream = Arrays.stream(staffStrs);
        List<String> staffList = stream.distinct().collect(Collectors.toList());
        List<ActivityEmailStaff> staffs = new ArrayList<>();
        for (String staffEmail : staffList) {
            ActivityEmailStaff activityEmailStaff = ActivityEmailStaff.builder()
                    .id(SnowflakeIdWorker.getInstance().newId())
                    .staffEmail(staffEmail)
                    .staffId(null)
                    .emailId(emailRulesDTO.getEmailId())
                    .tenantId(activityEmail.getTenantId()).build();
            activityEmailStaff.setCreateDate(LocalDateTime.now());
            activityEmailStaff.setModifyDate(LocalDateTime.now());
            staffs.add(activityEmailStaff);
        }
        // Records who changed the rules and when, then inserts the new recipients; the transaction
        // rolls back the earlier delete if any of these steps fails.
        UpdateWrapper<ActivityEmail> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("email_id", activityEmail.getEmailId());
        updateWrapper.set("uptate_by", user.getUserName());
        updateWrapper.set("modify_date", LocalDateTime.now());
        emailMapper.update(null, updateWrapper);
        activityEmailStaffMapper.insertBatch(staffs);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeTemplateState(AuthoredUser user, EmailTemplateStateDTO emailTemplateStateDTO) {
        // Sets the state and records the updater; if no template has this email id, the update
        // changes nothing and no error is raised.
        UpdateWrapper<ActivityEmail> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("email_id", emailTemplateStateDTO.getEmailId())
                .set("state", emailTemplateStateDTO.getState())
                .set("uptate_by", user.getUserName())
                .set("modify_date", LocalDateTime.now());
        emailMapper.update(null,updateWrapper);

    }
    /**
     * Finds the backlog record's work item, then the first local backlog of type 2 for it, and
     * resends using that backlog's id, its project's process serial number and its activity's
     * stored data. With no such backlog nothing is sent.
     */
    @Override
    public void resendBacklogEmail(EmailResendBacklogDTO emailResendBacklogDTO) {
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(emailResendBacklogDTO.getBacklogId());
        List<PtmBacklog> ptmBacklogs = ptmBacklogMapper.selectByWorkItemId(backlogRecord.getWorkItemId());
        // todo type需要枚举来定义
        Optional<PtmBacklog> first = ptmBacklogs.stream().filter(e -> e.getType() == 2).findFirst();
        if (first.isPresent()) {
            PtmBacklog ptmBacklogType2 = first.get();
            PtmProjectRecordDTO projectRecord = ptmService.getProjectRecord(ptmBacklogType2.getProjectId());
            PtmActivityRecordDTO activityRecord = ptmService.getActivityRecord(ptmBacklogType2.getActivityId());
            Long backlogId = ptmBacklogType2.getBacklogId();
            String processSerialNumber = projectRecord.getProcessSerialNumber();
            JSONObject jsonObject = JSONObject.fromObject(activityRecord.getData());
            // The account type is null, so the generated link never gets "&ver=20"; the target
            // tenant is taken from the chosen backlog.
            emailService.sendEmail(backlogId, processSerialNumber, jsonObject, null, first.get().getTargetTenantId());
        }
    }

    /**
     * generate task link url from workItemId and accountType
     * @param backlogId
     * @param accountType
     * @param targetTenantId
     * @return
     */
    @Override
    public String genTaskLinkUrl(Long backlogId, String accountType, String targetTenantId) {
        // For web URI {webUri}, backlog 123, tenant T and an enterprise account the result is
        // {webUri}task/detail/123?proxyToken={token}&targetTenantId=T&ver=20. The token is looked
        // up per call for the current user's tenant, and the values are appended without URL
        // encoding.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        StringBuilder taskSharedUrl = new StringBuilder(envProperties.getWebUri() + TASK_SHARED_URL + backlogId)
                .append("?")
                .append("proxyToken=").append(tenantTokenService.queryVirtualToken(authoredUser.getTenantId()))
                .append("&")
                .append("targetTenantId=").append(targetTenantId);
        if (ACCOUNT_TYPE_ENTERPRISE.equals(accountType)) {
            taskSharedUrl.append("&ver=20");
        }
        return taskSharedUrl.toString();
    }

}
