/*
 * Implements SearchRecordConverter by hand, copying the same seven fields (id, tenant, user, type,
 * term, create date and modify date) in each direction, so a round trip keeps them all. A field
 * added to either class is not carried over until both methods are updated.
 */
package com.drarenor.athena.atmc.search.dto;

import com.drarenor.athena.atmc.dao.search.entity.SearchRecord;

import org.springframework.stereotype.Component;

/**
 * 搜索记录实体类转换
 */
@Component
public class SearchRecordConverterImpl implements SearchRecordConverter {

    @Override
    public SearchRecord convert(SearchRecordDTO searchRecordDTO) {
        // A null input yields null rather than an empty object, and the reverse conversion does
        // the same.
        if ( searchRecordDTO == null ) {
            return null;
        }

        SearchRecord searchRecord = new SearchRecord();

        searchRecord.setCreateDate( searchRecordDTO.getCreateDate() );
        searchRecord.setModifyDate( searchRecordDTO.getModifyDate() );
        searchRecord.setId( searchRecordDTO.getId() );
        searchRecord.setTenantId( searchRecordDTO.getTenantId() );
        searchRecord.setUserId( searchRecordDTO.getUserId() );
        searchRecord.setType( searchRecordDTO.getType() );
        searchRecord.setTerm( searchRecordDTO.getTerm() );

        return searchRecord;
    }

    @Override
    public SearchRecordDTO convert(SearchRecord searchRecord) {
        if(searchRecord == null) {
            return null;
        }

        // The DTO is assembled through its builder, so this direction needs no setters on
        // SearchRecordDTO.
        SearchRecordDTO.SearchRecordDTOBuilder searchRecordDTO = SearchRecordDTO.builder();

        searchRecordDTO.id( searchRecord.getId() );
        searchRecordDTO.tenantId( searchRecord.getTenantId() );
        searchRecordDTO.userId( searchRecord.getUserId() );
        searchRecordDTO.type( searchRecord.getType() );
        searchRecordDTO.term( searchRecord.getTerm() );
        searchRecordDTO.createDate( searchRecord.getCreateDate() );
        searchRecordDTO.modifyDate( searchRecord.getModifyDate() );

        return searchRecordDTO.build();
    }


}
