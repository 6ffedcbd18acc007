/*
 * Spring bean that turns task business-object metadata into a TaskBkMetadata and pulls the
 * business-object instances out of a JSON object. Callers first build metadata with getMetaData,
 * then pass it with the data object to getBkList. getBkList delegates parsing to the injected
 * taskBkInstanceParser and wraps each result in a ParserBo.
 */
package com.drarenor.athena.atmc.debug.repair;

import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import com.drarenor.athena.atmc.common.bk.parser.instance.IBkInstanceParser;
import com.drarenor.athena.atmc.common.bk.parser.metadata.AbstractBkMetadataParser;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service("repairBkParser")
public class RepairBkParser extends AbstractBkMetadataParser {

    @Resource(name = "taskBkInstanceParser")
    private IBkInstanceParser bkInstanceParser;

    public TaskBkMetadata getMetaData(JSONObject metaObj,String rootName) {
        return new TaskBkMetadata(AbstractBkMetadataParser.constructMetadata(metaObj, rootName));
    }

    public List<ParserBo> getBkList(TaskBkMetadata metadata, JSONObject object) throws Exception {
        List<JSONObject> bkInfo = bkInstanceParser.parse(metadata, object);
        // Every parsed object is tagged with the same entity name from the metadata; an empty
        // parse result gives an empty list.
        return bkInfo.stream().map(bk -> new ParserBo(bk, metadata.getEntityName())).collect(Collectors.toList());
    }
}
