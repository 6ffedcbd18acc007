/*
 * MapStruct mapper between the SearchRecord entity and SearchRecordDTO. INSTANCE comes from
 * Mappers.getMapper, which loads the class named SearchRecordConverterImpl.
 */
package com.drarenor.athena.atmc.search.dto;

import com.drarenor.athena.atmc.dao.search.entity.SearchRecord;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface SearchRecordConverter {

    SearchRecordConverter INSTANCE = Mappers.getMapper(SearchRecordConverter.class);

    SearchRecord convert(SearchRecordDTO searchRecordDTO);

    SearchRecordDTO convert(SearchRecord searchRecord);



}
