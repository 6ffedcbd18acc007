/*
 * Opens an uploaded spreadsheet as an HSSF or XSSF workbook, chosen by file extension, and
 * flattens the rows of all its sheets into one list, skipping the leading rows of each sheet.
 */
package com.drarenor.athena.atmc.util;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtils {
    private static MessageUtils messageUtils;

    private static Workbook getWorkbook(InputStream in, String fileName) throws Exception {
        if (messageUtils == null) {
            messageUtils = SpringUtil.getBean(MessageUtils.class);
        }
        Workbook book = null;
        // The extension is taken from the last dot and matched case-sensitively, so report.xlsx
        // works but REPORT.XLSX is rejected; a name with no dot makes substring throw.
        String filetype = fileName.substring(fileName.lastIndexOf("."));
        if (".xls".equals(filetype)) {
            book = new HSSFWorkbook(in);
        } else if (".xlsx".equals(filetype)) {
            book = new XSSFWorkbook(in);
        } else {
            throw ErrorCodeEnum.ATMC_UPLOAD_EXCEL.getBusinessException();
        }
        return book;
    }

    public static List<Row> getRowList(InputStream in, String fileName, int skipRows) {
        if (messageUtils == null) {
            messageUtils = SpringUtil.getBean(MessageUtils.class);
        }
        List<Row> rowList = new ArrayList<>();
        Workbook work = null;
        try {
            work = getWorkbook(in, fileName);
        } catch (Exception e) {
            throw ErrorCodeEnum.ATMC_CREATE_EXCEL_SHEET.getBusinessException();
        }
        Sheet sheet = null;
        Row row = null;
        for (int i = 0; i < work.getNumberOfSheets(); i++) {
            sheet = work.getSheetAt(i);
            if (sheet == null) {
                continue;
            }
            for (int j = sheet.getFirstRowNum(); j <= sheet.getLastRowNum(); j++) {
                row = sheet.getRow(j);
                // skipRows is compared with the absolute row index within each sheet, not with a
                // count of rows seen, so skipRows 1 drops row 0 of every sheet; rows that do not
                // exist are skipped too.
                if (row == null || j < skipRows) {
                    continue;
                }
                rowList.add(row);
            }
        }
        try {
            work.close();
        } catch (IOException e) {
            throw ErrorCodeEnum.ATMC_CLOSE_EXCEL_SHEET.getBusinessException();
        }
        return rowList;
    }

}
