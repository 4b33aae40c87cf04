package com.renrirex.iplat4mlibrary.core.uitls.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** EiInfo travels as JSON between the agents, MetadataDAO and the server: both ways must agree. */
@RunWith(RobolectricTestRunner.class)
public class EiInfoJsonTest {

    @Test
    public void eiInfoWithTwoBlocksRoundTrips() {
        EiInfo info = new EiInfo();
        info.setName("MA0000");
        info.setStatus(1);
        info.setMsg("ok");
        info.set("serviceName", "MA0000");
        info.set("parameter_compressdata", "false");
        for (String name : new String[]{"query", "result"}) {
            EiBlockMeta meta = new EiBlockMeta();
            EiColumn code = new EiColumn("appCode");
            code.setPos(0);
            meta.addMeta(code);
            EiColumn version = new EiColumn("versionExternalNo");
            version.setPos(1);
            meta.addMeta(version);
            EiBlock block = info.addBlock(name);
            block.addBlockMeta(meta);
            Map<String, Object> row = new HashMap<>();
            row.put("appCode", name + "-app");
            row.put("versionExternalNo", "2.2.4");
            block.addRow(row);
        }

        String json = EiInfo2Json.toJsonString(info);
        EiInfo back = Json2EiInfo.parse(json);

        assertEquals("MA0000", back.getName());
        assertEquals(1, back.getStatus());
        assertEquals("ok", back.getMsg());
        assertEquals("false", back.getString("parameter_compressdata"));
        assertEquals(2, back.getBlocks().size());
        EiBlock result = back.getBlock("result");
        assertEquals(1, result.getRowCount());
        assertEquals("result-app", result.getRow(0).get("appCode"));
        assertEquals(1, result.getBlockMeta().getMeta("versionExternalNo").getPos());
        assertEquals(json, EiInfo2Json.toJsonString(back));
    }

    @Test
    public void textThatIsNotJsonGivesNull() {
        assertNull(Json2EiInfo.parse("<html>502</html>"));
    }
}
