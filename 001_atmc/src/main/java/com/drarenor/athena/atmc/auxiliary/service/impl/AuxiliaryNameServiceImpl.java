/*
 * Maintains tenant-scoped auxiliary list entries, each holding an enterprise id, name, type,
 * unified number and status, through the mapper. Queries use optional filters, and there are
 * methods to add, batch add, update, change status, count and delete by id. Write paths stamp the
 * create/modify user from the AuthoredUser and the current time. dealUpload reads spreadsheet rows
 * through ExcelUtils and parses four cells per row. It then validates each row and skips any whose
 * tenant-enterprise-type key already exists in the database or earlier in the same file. The
 * remaining rows go to the mapper in one batch, and it returns totals plus localized per-row
 * failure messages.
 */
package com.drarenor.athena.atmc.auxiliary.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.auxiliary.AuxiliaryLanguageUtil;
import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryNameDto;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryNameService;
import com.drarenor.athena.atmc.dao.AuxiliaryNameMapper;
import com.drarenor.athena.atmc.domain.AuxiliaryNameData;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.util.ExcelUtils;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AuxiliaryNameServiceImpl implements AuxiliaryNameService {

    @Autowired
    private AuxiliaryNameMapper auxiliaryNameMapper;
    @Autowired
    MessageUtils messageUtils;

    /**
     * These keys go to AuxiliaryLanguageUtil.retMessage; the LINE_ keys also take the row number
     * as their argument.
     */
    private static final String FILE_NO_DATA = "FILE_NO_DATA";
    private static final String LINE_NO_DATA = "LINE_NO_DATA";
    private static final String LINE_DATA_EXIST = "LINE_DATA_EXIST";
    private static final String LINE_TYPE_ERROR = "LINE_TYPE_ERROR";
    private static final String LINE_ID_ERROR = "LINE_ID_ERROR";
    private static final String LINE_NAME_ERROR = "LINE_NAME_ERROR";

    @Override
    public List<AuxiliaryNameData> queryList(AuxiliaryNameDto auxiliaryNameDto) {
        LambdaQueryWrapper<AuxiliaryNameData> queryWrapper = buildAuxiliaryWrapper(auxiliaryNameDto);
        return auxiliaryNameMapper.selectList(queryWrapper);
    }

    private LambdaQueryWrapper<AuxiliaryNameData> buildAuxiliaryWrapper(AuxiliaryNameDto auxiliaryNameDto) {
        // Tenant is always an equality condition, and type is filtered only when non-null. Name,
        // enterprise id and unified number use LIKE only when non-empty. Newest modifyDate comes
        // first.
        LambdaQueryWrapper<AuxiliaryNameData> queryWrapper = new LambdaQueryWrapper<>();
        // 对象属性赋值给条件构造器
        queryWrapper.eq(AuxiliaryNameData::getTenantId, auxiliaryNameDto.getTenantId())
                .eq(auxiliaryNameDto.getEnterpriseType() != null, AuxiliaryNameData::getEnterpriseType, auxiliaryNameDto.getEnterpriseType())
                .like(StringUtils.isNotEmpty(auxiliaryNameDto.getEnterpriseName()), AuxiliaryNameData::getEnterpriseName, auxiliaryNameDto.getEnterpriseName())
                .like(StringUtils.isNotEmpty(auxiliaryNameDto.getEnterpriseId()), AuxiliaryNameData::getEnterpriseId, auxiliaryNameDto.getEnterpriseId())
                .like(StringUtils.isNotEmpty(auxiliaryNameDto.getUnifiedNumber()), AuxiliaryNameData::getUnifiedNumber, auxiliaryNameDto.getUnifiedNumber()).orderByDesc(AuxiliaryNameData::getModifyDate);

        return queryWrapper;
    }

    @Override
    public int delete(Long id) {
        // Deletes by primary key alone and returns the mapper's affected-row count.
        return auxiliaryNameMapper.deleteById(id);
    }

    @Override
    public int add(AuthoredUser user, AuxiliaryNameDto auxiliaryNameDto) {
        // Unlike batchAdd, no id is assigned here and no enterpriseId check is made.
        AuxiliaryNameData addData = new AuxiliaryNameData();
        BeanUtils.copyProperties(auxiliaryNameDto, addData);
        addData.setCreateUserId(user.getUserId());
        addData.setCreateUserName(user.getUserName());
        addData.setModifyUserId(user.getUserId());
        addData.setModifyUserName(user.getUserName());
        addData.setCreateDate(LocalDateTime.now());
        addData.setModifyDate(LocalDateTime.now());
        return auxiliaryNameMapper.insert(addData);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int batchAdd(AuthoredUser user,List<AuxiliaryNameDto> list) {
        List<AuxiliaryNameData> batchList = new ArrayList<>();
        list.forEach(x -> {
            // A blank enterpriseId in any element throws while the list is still being built, so
            // the mapper is never called and nothing is inserted.
            if(StringUtils.isBlank(x.getEnterpriseId())){
                throw ErrorCodeEnum.AUXILIARY_CHECK_ENTERPRISE_NOT_EMPTY.getBusinessException();
            }
            AuxiliaryNameData addData = new AuxiliaryNameData();
            BeanUtils.copyProperties(x, addData);
            addData.setId(SnowflakeIdWorker.getInstance().newId());
            addData.setCreateUserId(user.getUserId());
            addData.setCreateUserName(user.getUserName());
            addData.setModifyUserId(user.getUserId());
            addData.setModifyUserName(user.getUserName());
            addData.setCreateDate(LocalDateTime.now());
            addData.setModifyDate(LocalDateTime.now());
            batchList.add(addData);
        });
        return auxiliaryNameMapper.batchAdd(batchList);
    }

    @Override
    public int changeStatus(AuthoredUser user, Long id, Integer status) {
        UpdateWrapper<AuxiliaryNameData> updateWrapper = new UpdateWrapper<>();
        // Only status and the modify fields are written. The null entity means the SET clause
        // comes entirely from the wrapper, and the row is selected by id only.
        updateWrapper.eq("id", id)
                .set("status", status)
                .set("modify_user_id", user.getUserId())
                .set("modify_user_name", user.getUserName())
                .set("modify_date", LocalDateTime.now());
        return auxiliaryNameMapper.update(null, updateWrapper);
    }

    @Override
    public int countWithCondition(String tenantId, String companyId, Integer status) {
        QueryWrapper<AuxiliaryNameData> queryWrapper = new QueryWrapper<>();
        // companyId is matched against enterprise_id; all three conditions are equalities.
        queryWrapper.eq("tenant_id", tenantId);
        queryWrapper.eq("enterprise_id", companyId);
        queryWrapper.eq("status", status);
        return auxiliaryNameMapper.selectCount(queryWrapper);
    }

    @Override
    public int update(AuthoredUser user, AuxiliaryNameDto auxiliaryNameDto) {
        AuxiliaryNameData updateData = new AuxiliaryNameData();
        // The row is located by the id copied from the DTO. The modify user and date are
        // overwritten from the caller, while create fields keep whatever the DTO supplied.
        BeanUtils.copyProperties(auxiliaryNameDto, updateData);
        updateData.setModifyUserId(user.getUserId());
        updateData.setModifyUserName(user.getUserName());
        updateData.setModifyDate(LocalDateTime.now());
        return auxiliaryNameMapper.updateById(updateData);
    }

    @Override
    public Map<String, Object> dealUpload(AuthoredUser user, InputStream is, String fileName) {
        List<String> failList = new ArrayList<>();
        Map<String, Object> retMap = new HashMap<>();
        // Defaults are returned as they are unless changed. retCode becomes -1 for an empty file
        // and -2 when any row fails, even if valid rows are still inserted.
        retMap.put("total", 0);
        retMap.put("successTotal", 0);
        retMap.put("retCode", 0);
        List<Row> rowList = ExcelUtils.getRowList(is,fileName,2);
        // An empty sheet returns early with a single file-level message, and the database is not
        // queried.
        if(rowList.isEmpty()){
            retMap.put("retCode", -1);
            // 数据为空，无法导入
            failList.add(AuxiliaryLanguageUtil.retMessage(FILE_NO_DATA));
            retMap.put("failList", failList);
            return retMap;
        }
        // Existing keys are loaded once per upload and then grown as rows are accepted.
        Set<String> existData = queryExistData(user);
        // rowNum is 1-based over the returned row list and advances on every path, so each message
        // names the row's position in that list.
        int rowNum = 1;
        List<AuxiliaryNameData> dataList = new ArrayList<>();
        retMap.put("total", rowList.size());
        for (Row row : rowList) {
            if (null == row) {
                // 第{0}行无数据
                failList.add(AuxiliaryLanguageUtil.retMessage(LINE_NO_DATA, rowNum));
                rowNum ++;
                continue;
            }
            Map<String, String> rowParam = parseRowData(row);
            // parseRowData puts all four keys, and dealCellValue yields "" for missing or
            // unsupported cells, so the trim calls below operate on strings.
            String type = MapUtils.getString(rowParam,"type");
            String customId = MapUtils.getString(rowParam,"customId");
            String customName = MapUtils.getString(rowParam,"customName");
            // 校验分类字段
            if (!"1".equals(type.trim()) && !"0".equals(type.trim())) {
                // 第{0}行，分类值只能为0或1，请修改
                failList.add(AuxiliaryLanguageUtil.retMessage(LINE_TYPE_ERROR, rowNum));
                rowNum ++;
                continue;
            }
            // 校验企业ID
            if (StringUtils.isEmpty(customId.trim())) {
                // 第{0}行，企业Id不能为空，请修改
                failList.add(AuxiliaryLanguageUtil.retMessage(LINE_ID_ERROR, rowNum));
                rowNum ++;
                continue;
            }
            // 校验企业名称
            if (StringUtils.isEmpty(customName.trim())) {
                // 第{0}行，企业名称不能为空，请修改
                failList.add(AuxiliaryLanguageUtil.retMessage(LINE_NAME_ERROR, rowNum));
                rowNum ++;
                continue;
            }
            // 校验已经存在的名单记录
            if (existData.contains(user.getTenantId() + "-" + customId + "-" + type)) {
                // 第{0}行，企业名单已存在，请修改
                failList.add(AuxiliaryLanguageUtil.retMessage(LINE_DATA_EXIST, rowNum));
                rowNum ++;
                continue;
            }
            AuxiliaryNameData addData = packageData(user, rowParam);
            dataList.add(addData);
            // 缓存已存在的数据
            existData.add(user.getTenantId() + "-" + customId + "-" + type);
            // 拿下一行数据
            rowNum ++;
        }

        if (!failList.isEmpty()) {
            retMap.put("retCode", -2);
        }
        int result = 0;
        if (!dataList.isEmpty()) {
            // successTotal is the mapper's returned count, or 0 when every row failed validation.
            result = auxiliaryNameMapper.batchAdd(dataList);
        }
        retMap.put("successTotal", result);
        retMap.put("failList", failList);
        return retMap;
    }

    private String dealCellValue(Cell cell) {
        if (cell == null) {
            return "";
        }
        CellType type = cell.getCellType();
        if (type == CellType.STRING) {
            return cell.getStringCellValue();
        } else if (type == CellType.NUMERIC) {
            // Numeric cells are truncated to a whole number: 12345.0 gives "12345" and 1.9 gives
            // "1".
            return String.valueOf(Double.valueOf(cell.getNumericCellValue()).longValue());
        } else if (type == CellType.BLANK) {
            return "";
        }
        // Boolean, formula, error and other cell types all read as "".
        return "";
    }

    /**
     * 批量查询企业-分类信息
     * Key:TenantId-EnterpriseId-EnterPriseType
     * @param user
     * @return
     */
    private Set<String> queryExistData(AuthoredUser user){
        QueryWrapper<AuxiliaryNameData> nameQuery = new QueryWrapper<>();
        // All of the tenant's rows are loaded regardless of status, so a disabled entry still
        // blocks re-importing the same enterprise and type.
        nameQuery.eq("tenant_id", user.getTenantId());
        List<AuxiliaryNameData> existList = auxiliaryNameMapper.selectList(nameQuery);
        Set<String> dataSet = new HashSet<>();
        for(AuxiliaryNameData existData: existList){
            dataSet.add(existData.getTenantId() + "-" + existData.getEnterpriseId() + "-" + existData.getEnterpriseType());
        }
        return dataSet;
    }

    private Map<String, String> parseRowData(Row row){
        Map<String, String> rowMap = new HashMap<>();
        // The first four cells map to enterprise id, name, unified number and type, and only type
        // is trimmed here.
        String customId = dealCellValue(row.getCell(0));
        String customName = dealCellValue(row.getCell(1));
        String unifiedNumber = dealCellValue(row.getCell(2));
        String custTypeStr = dealCellValue(row.getCell(3));
        rowMap.put("customId",customId);
        rowMap.put("customName",customName);
        rowMap.put("unifiedNumber",unifiedNumber);
        rowMap.put("type", custTypeStr.trim());
        return rowMap;
    }

    /**
     * 打包每行数据
     * @param user
     * @param rowParam
     * @return
     */
    private AuxiliaryNameData packageData(AuthoredUser user, Map<String, String> rowParam){
        AuxiliaryNameData addData = new AuxiliaryNameData();
        String type = MapUtils.getString(rowParam, "type");
        String customId = MapUtils.getString(rowParam, "customId");
        String unifiedNumber = MapUtils.getString(rowParam, "unifiedNumber");
        String customName = MapUtils.getString(rowParam, "customName");
        // Imported rows always get source 1 and status 1. parseInt only sees "0" or "1" because
        // dealUpload has already validated type. The tenant comes from the uploading user.
        addData.setSource(1);
        addData.setEnterpriseId(customId);
        addData.setEnterpriseName(customName);
        addData.setEnterpriseType(Integer.parseInt(type));
        addData.setUnifiedNumber(unifiedNumber);
        addData.setStatus(1);
        addData.setId(SnowflakeIdWorker.getInstance().newId());
        addData.setCreateUserId(user.getUserId());
        addData.setCreateUserName(user.getUserName());
        addData.setModifyUserId(user.getUserId());
        addData.setModifyUserName(user.getUserName());
        addData.setCreateDate(LocalDateTime.now());
        addData.setModifyDate(LocalDateTime.now());
        addData.setTenantId(user.getTenantId());
        return addData;
    }
}
