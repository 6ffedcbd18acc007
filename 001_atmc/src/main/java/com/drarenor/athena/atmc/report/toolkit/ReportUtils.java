/*
 * Normalizes task and project detail maps in place, then copies values from those details, from
 * process data and from business rows into report page data, following a list of parameter
 * mappings. The needGet checks tell a caller whether a mapping list refers to project or process
 * data, or to business rows, so it can skip fetches it does not need. resolveParamsMapping reads
 * each source value by a dot-separated path, where a segment suffix of [], [0] or [1] selects the
 * first element of a collection and [ALL] collects from every element. It writes the converted
 * value into every row of a named target collection, creating intermediate maps as needed.
 */
package com.drarenor.athena.atmc.report.toolkit;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;
import com.drarenor.athena.atmc.report.convert.ConverterInstanceHolder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public abstract class ReportUtils {


    /**
     * 定义源的分隔符
     */
    private static final String SEPARATOR = ".";

    /**
     * 判断区块是否需要去读取任务详情数据
     * @param paramsMappingList
     *            需要给模板区块所渲染的数据参数用于查询API取值
     */
    public static boolean needGetTaskDetail(List<TmReportParamsMappingDTO> paramsMappingList) {
        // A null or empty mapping list needs no fetch.
        if(CollectionUtils.isEmpty(paramsMappingList)) {
            return false;
        }
        // Only PROJECT_INFO and PROCESS_VARIABLE mappings count; a list holding only TASK_INFO,
        // ACTIVE_ROW or CONSTANT mappings gives false.
        Optional<TmReportParamsMappingDTO> projectOptional = paramsMappingList.stream().filter(paramsMapping -> "PROJECT_INFO".equals(paramsMapping.getType())
            || "PROCESS_VARIABLE".equals(paramsMapping.getType())).findFirst();
        return projectOptional.isPresent();
    }

    /**
     * 判断区块是否需要去读取单据业务数据
     * @param paramsMappingList
     */
    public static boolean needGetBusinessData(List<TmReportParamsMappingDTO> paramsMappingList) {
        if(CollectionUtils.isEmpty(paramsMappingList)) {
            return false;
        }
        // True as soon as one ACTIVE_ROW mapping exists.
        Optional<TmReportParamsMappingDTO> businessDataOptional = paramsMappingList.stream().filter(paramsMapping -> "ACTIVE_ROW".equals(paramsMapping.getType())).findFirst();
        return businessDataOptional.isPresent();
    }

    /**
     *  项目信息规整
     *
     * @param projectDetail
     */
    public static void regularProjectDetail(Map projectDetail) {
        // Each name field is replaced by its text for the current language via MessageUtils. The
        // map passed in is changed in place, so it must be mutable.
        projectDetail.put("name", MessageUtils.getMessageByCurrentLanguage(projectDetail.get("name")));
        projectDetail.put("taskName", MessageUtils.getMessageByCurrentLanguage(projectDetail.get("taskName")));
        projectDetail.put("taskSourceName", MessageUtils.getMessageByCurrentLanguage(projectDetail.get("taskSourceName")));
        projectDetail.put("taskDueDateName", MessageUtils.getMessageByCurrentLanguage(projectDetail.get("taskDueDateName")));
        // Dates become yyyy-MM-dd strings. A value of any other type than Timestamp, LocalDate or
        // LocalDateTime, including an already formatted string, becomes null.
        projectDetail.put("taskStartTime", regularTimestamp(projectDetail.get("taskStartTime")));
        projectDetail.put("taskEndTime", regularTimestamp(projectDetail.get("taskEndTime")));
        projectDetail.put("taskDueDate", regularTimestamp(projectDetail.get("taskDueDate")));
        String taskSourceIds = MapUtils.getString(projectDetail, "taskSourceIds");
        // A blank value gives an empty List. A value starting with "[" is parsed as a JSON string
        // array, and anything else is split on commas, e.g. "a,b" gives {"a", "b"}; both non-blank
        // cases store a String[].
        if (StringUtils.isBlank(taskSourceIds)) {
            projectDetail.put("taskSourceIds", Collections.emptyList());
        } else {
            String[] sourceIds = null;
            if(taskSourceIds.startsWith("[")) {
                List<String> tmpSourceIdList = JsonUtils.jsonToObject(taskSourceIds, new TypeReference<List<String>>() {});
                sourceIds = tmpSourceIdList.toArray(new String[0]);
            } else {
                sourceIds = taskSourceIds.split(",");
            }
            projectDetail.put("taskSourceIds", sourceIds);
        }
        Object bpmData = projectDetail.get("bpmData");
        // bpmData is read as JSON text and the parsed Map replaces it.
        projectDetail.put("bpmData", JsonUtils.jsonToObject(String.valueOf(bpmData), Map.class));
        //去掉businessUnit字段，并将其解析后的内容put到projectDetail中
        String businessUnit = (String)projectDetail.remove("businessUnit");
        if(StringUtils.isNotBlank(businessUnit)){
            Map businessUnitMap = JsonUtils.jsonToObject(businessUnit, Map.class);
            projectDetail.putAll(businessUnitMap);
        }
    }

    /**
     * 任务信息规整
     *
     * @param taskDetail
     */
    public static void regularTaskDetail(Map taskDetail) {
        taskDetail.put("name", MessageUtils.getMessageByCurrentLanguage(taskDetail.get("name")));
        taskDetail.put("taskName", MessageUtils.getMessageByCurrentLanguage(taskDetail.get("taskName")));
        taskDetail.put("taskSourceName", MessageUtils.getMessageByCurrentLanguage(taskDetail.get("taskSourceName")));
        taskDetail.put("taskDueDateName", MessageUtils.getMessageByCurrentLanguage(taskDetail.get("taskDueDateName")));
        // Same date rule as for projects, so non-date types become null; this map also has
        // backLogStartTime and backLogEndTime formatted.
        taskDetail.put("taskStartTime", regularTimestamp(taskDetail.get("taskStartTime")));
        taskDetail.put("taskEndTime", regularTimestamp(taskDetail.get("taskEndTime")));
        taskDetail.put("backLogStartTime", regularTimestamp(taskDetail.get("backLogStartTime")));
        taskDetail.put("backLogEndTime", regularTimestamp(taskDetail.get("backLogEndTime")));
        taskDetail.put("taskDueDate", regularTimestamp(taskDetail.get("taskDueDate")));
        Object data = taskDetail.get("data");
        // The JSON text under "data" is replaced by its parsed Map.
        taskDetail.put("data", JsonUtils.jsonToObject(String.valueOf(data), Map.class));
        // String.valueOf turns a missing value into "null", which is not blank, so it takes the
        // else branch: substring(2, 2) of "null" is "", and the split yields an empty array rather
        // than an empty list.
        String taskSourceIds = String.valueOf(taskDetail.get("taskSourceIds"));
        if (StringUtils.isBlank(taskSourceIds)) {
            taskDetail.put("taskSourceIds", Collections.emptyList());
        } else {
            // Drops two characters from each end before splitting on quotes and commas, e.g.
            // ["a","b"] → a","b → [a, b].
            String tmpSourceIds = StringUtils.substring(taskSourceIds, 2, taskSourceIds.length()-2);
            // The separator string is a set of characters, so any run of quotes and commas splits
            // the text, and empty tokens are dropped.
            String[] sourceIds = StringUtils.split(tmpSourceIds, "\",");
            taskDetail.put("taskSourceIds", sourceIds);
        }
    }

    /**
     * 格式化为yyyy-MM-dd日期字符串
     * @param value
     */
    private static String regularTimestamp(Object value) {
        // Null input stays null.
        if (null == value) {
            return null;
        }
        if (value instanceof Timestamp) {
            return ((Timestamp) value).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } else if (value instanceof LocalDate) {
            return ((LocalDate) value).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } else if (value instanceof LocalDateTime) {
            return ((LocalDateTime) value).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } else {
            return null;
        }
    }

    /**
     *
     * @param paramsMappingList
     *            需要给模板区块所渲染的数据参数
     * @param reportPageData
     *            模板所需的数据集
     * @param taskDetail
     *            任务数据
     * @param projectDetail
     *            项目数据
     * @param bpmData
     *            流程数据
     * @param businessData
     *            单据数据
     */
    public static Map resolveParamsMapping(Map reportPageData, List<TmReportParamsMappingDTO> paramsMappingList, Map taskDetail, Map projectDetail, Map bpmData, Map businessData) {
        // With no mappings or no page data the input is returned as is. Otherwise reportPageData
        // is modified in place and the same instance is returned.
        if (CollectionUtils.isEmpty(paramsMappingList) || MapUtils.isEmpty(reportPageData)) {
            return reportPageData;
        }
        // Mappings apply in list order, so a later mapping writing the same target name overwrites
        // an earlier one. Types other than the five handled here are skipped.
        for (TmReportParamsMappingDTO paramsMapping : paramsMappingList) {
            if("TASK_INFO".equals(paramsMapping.getType())) {
                // The mapping value is a dotted path into taskDetail, e.g. "data.amount" reads the
                // amount key inside taskDetail's data map.
                String[] pathList = StringUtils.split(String.valueOf(paramsMapping.getValue()), SEPARATOR);
                Object value = getSourceParamValueRecursion(taskDetail, pathList, 0);
                setTargetParamValue(reportPageData, value, paramsMapping);
            } else if("PROJECT_INFO".equals(paramsMapping.getType())) {
                String[] pathList = StringUtils.split(String.valueOf(paramsMapping.getValue()), SEPARATOR);
                Object value = getSourceParamValueRecursion(projectDetail, pathList, 0);
                setTargetParamValue(reportPageData, value, paramsMapping);
            } else if("PROCESS_VARIABLE".equals(paramsMapping.getType())) {
                String[] pathList = StringUtils.split(String.valueOf(paramsMapping.getValue()), SEPARATOR);
                Object value = getSourceParamValueRecursion(bpmData, pathList, 0);
                setTargetParamValue(reportPageData, value, paramsMapping);
            } else if("ACTIVE_ROW".equals(paramsMapping.getType())) {
                //从单据数据取值,单据数据源可能为一维或二维
                Object value = getSourceParamValue(businessData, paramsMapping);
                setTargetParamValue(reportPageData, value, paramsMapping);
            } else if("CONSTANT".equals(paramsMapping.getType())) {
                // A CONSTANT uses the mapping value itself, which still goes through the converter
                // when written.
                setTargetParamValue(reportPageData, paramsMapping.getValue(), paramsMapping);
            }
        }
        return reportPageData;
    }

    /**
     * The target schema must name a Collection in pageData. Each of its elements receives the
     * value under the dotted mapping name.
     */
    private static void setTargetParamValue(Map pageData, Object value, TmReportParamsMappingDTO paramsMapping) {
        //将值设置到目标数据集的每一项
        Collection targetDataList = (Collection) pageData.get(paramsMapping.getTargetSchema());
        for (Object targetData :targetDataList) {
            setTargetParamValueRecursion(targetData, value, StringUtils.split(paramsMapping.getName(), SEPARATOR), 0, paramsMapping.getConverter());
        }
    }

    /**
     * 递归设值,如果非叶子节点的值（内嵌数据)是一个集合,则抛错
     *
     * @param targetData
     *            目标数据结构
     * @param value
     *            待设置的值
     * @param pathList
     *            寻址键值列表
     * @param idx
     *            当前层级
     * @param convertConfig
     *            值转换配置
     */
    private static void setTargetParamValueRecursion(Object targetData, Object value, String[] pathList, int idx, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        // Every segment but the last walks into a nested map, creating one when the key is
        // missing. The last segment receives the value after ConverterInstanceHolder.convert with
        // the mapping's converter config. E.g. name "head.title" on an empty row map yields
        // {head={title=converted}}.
        if (idx < pathList.length - 1) {
            if (targetData instanceof Map) {
                Object subTargetData = ((Map) targetData).get(pathList[idx]);
                if (null == subTargetData) {
                    subTargetData = new HashMap<>();
                    ((Map) targetData).put(pathList[idx], subTargetData);
                }
                setTargetParamValueRecursion(subTargetData, value, pathList, ++idx, convertConfig);
                return;
            } else {
                // A non-Map intermediate such as a list cannot be walked, so the whole mapping is
                // rejected instead of picking an element.
                throw new IllegalArgumentException("illegal value: 非叶子节点路径指向的对象值为集合/数组");
            }
        }
        ((Map) targetData).put(pathList[idx], ConverterInstanceHolder.convert(value, convertConfig));
    }

    /**
     * 根据配置获取源数据中的信息
     *
     * @param pageData
     * @param paramsMapping
     */
    private static Object getSourceParamValue(Map pageData, TmReportParamsMappingDTO paramsMapping) {
        // sourceSchema names the business data entry; a single Map is treated as a one-row list.
        Object sourceDataObj = pageData.get(paramsMapping.getSourceSchema());
        if(null == sourceDataObj) {
            return null;
        }
        List<Map> sourceDataList = null;
        if(sourceDataObj instanceof Map) { //从单据数据源的值的数据源可能为一维
            sourceDataList = new ArrayList<>();
            sourceDataList.add((Map)sourceDataObj);
        } else {
            sourceDataList = (List<Map>) pageData.get(paramsMapping.getSourceSchema());
        }
        if (CollectionUtils.isEmpty(sourceDataList)) {
            return null;
        }
        String[] pathList = StringUtils.split(String.valueOf(paramsMapping.getValue()), SEPARATOR); //从源数据根据路径取值
        // "[ALL]" as the first segment, in any case, evaluates the rest of the path on every row.
        // E.g. "[ALL].qty" over rows {qty=1} and {qty=2} gives [1, 2], and "[ALL]" alone gives the
        // rows themselves.
        if("[ALL]".equalsIgnoreCase(pathList[0])) {
            List<Object> resultList = new ArrayList<>();
            for (Map sourceData : sourceDataList) {
                Object result = getSourceParamValueRecursion(sourceData, Arrays.copyOfRange(pathList, 1, pathList.length), 0);
                resultList.add(result);
            }
            return resultList;
        } else if("[]".equals(pathList[0]) || "[0]".equals(pathList[0])|| "[1]".equals(pathList[0])) {
            return getSourceParamValueRecursion(sourceDataList.get(0), Arrays.copyOfRange(pathList, 1, pathList.length), 0);
        } else {
            // Without a row selector, the whole path is applied to the first row.
            return getSourceParamValueRecursion(sourceDataList.get(0), pathList, 0);
        }
    }

    /**
     * 递归取值, 取值时如果源为集合或者数组,默认取第一个
     *
     * @param sourceData
     *            源数据结构
     * @param pathList
     *            寻址键值列表
     * @param idx
     *            当前层级
     * @return 取到的值
     */
    private static Object getSourceParamValueRecursion(Object sourceData, String[] pathList, int idx) {
        // A null source or an empty path ends the walk with the current value.
        if (null == sourceData || 0 == pathList.length) {
            return sourceData;
        }
        String path = pathList[idx];
        if(idx < pathList.length - 1) { //未到达最终的层级
            // Intermediate levels must be Maps; the segment names the key to descend into.
            Map tmpSourceData = (Map)sourceData;
            // A [], [0] or [1] suffix strips the bracket part and descends into the first element
            // of that collection. E.g. "lines[0].qty" reads qty of the first line.
            if(path.endsWith("[]") || path.endsWith("[0]") || path.endsWith("[1]")) {
                String tmpPath = StringUtils.substring(path, 0, path.lastIndexOf("["));
                return getSourceParamValueRecursion(getFirstElement(tmpSourceData.get(tmpPath)), pathList, ++idx);
            } else if(path.endsWith("[ALL]")) {
                // On intermediate segments [ALL] is matched case-sensitively, whereas the leaf
                // test below upper-cases the segment first.
                String tmpPath = StringUtils.substring(path, 0, path.lastIndexOf("["));
                List<Object> resultList = new ArrayList<>();
                Object tmpSourceDataList = tmpSourceData.get(tmpPath); //获取ALL
                // A missing collection gives an empty list, not null.
                if (null == tmpSourceDataList) {
                    return resultList;
                }
                if(tmpSourceDataList instanceof List) {
                    List tmpSourceList = (List)tmpSourceDataList;
                    for (Object tmpData : tmpSourceList) {
                        // Each element continues with the next segment, so a further [ALL] deeper
                        // in the path yields nested lists.
                        Object result = getSourceParamValueRecursion(tmpData, pathList, idx + 1);
                        resultList.add(result);
                    }
                } else if (tmpSourceDataList.getClass().isArray()) {
                    Object[] tmpSourceArray = (Object[]) tmpSourceDataList;
                    for (Object tmpData : tmpSourceArray) {
                        Object result = getSourceParamValueRecursion(tmpData, pathList, idx + 1);
                        resultList.add(result);
                    }
                } else {
                    // A single non-collection value is handled as a one-element collection.
                    Object result = getSourceParamValueRecursion(tmpSourceDataList, pathList, ++idx);
                    resultList.add(result);
                }
                return resultList;
            } else {
                return getSourceParamValueRecursion(tmpSourceData.get(path), pathList, ++idx);
            }
        } else { //到达最终的层级
            // At the leaf, a List or array is reduced to its first element before the final key is
            // read, so a path ending on a collection reads from its first entry.
            Map tmpSourceData = (Map) getFirstElement(sourceData);
            if(path.endsWith("[]") || path.endsWith("[0]") || path.endsWith("[1]")) {
                String tmpPath = StringUtils.substring(path, 0, path.lastIndexOf("["));
                return getFirstElement(tmpSourceData.get(tmpPath));
            } else if(StringUtils.upperCase(path).endsWith("[ALL]")) {
                String tmpPath = StringUtils.substring(path, 0, path.lastIndexOf("["));
                // A leaf [ALL] returns the stored collection object itself.
                return tmpSourceData.get(tmpPath); //直接返回集合
            } else {
                return tmpSourceData.get(path);
            }
        }

    }

    /**
     * Lists and Object arrays give their first element, or null when empty; any other value,
     * including null, is returned unchanged.
     */
    private static Object getFirstElement(Object sourceData) {
        if(sourceData instanceof List) {
            List<Object> tmpSourceDataList = (List)sourceData;
            return CollectionUtils.isNotEmpty(tmpSourceDataList) ? tmpSourceDataList.get(0) : null; //默认取第一个
        } else if (null != sourceData && sourceData.getClass().isArray()) {
            Object[] tmpSourceDataArray = (Object[]) sourceData;
            return ArrayUtils.isNotEmpty(tmpSourceDataArray) ? tmpSourceDataArray[0] : null; //默认取第一个
        } else {
            return sourceData;
        }
    }
}
