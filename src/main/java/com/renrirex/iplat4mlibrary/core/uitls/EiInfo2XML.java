package com.renrirex.iplat4mlibrary.core.uitls;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import java.util.Map;

/**
 * EiInfo数据转成XML格式
 */
public class EiInfo2XML {
    public static final String COL_TYPE_DICT = "dict";
    public static final String COL_TYPE_SELECT = "select";

    public static String toXML(EiInfo eiInfo) {
        StringBuffer buffer = new StringBuffer();
        String eiInfoName = eiInfo.getName();
        if (eiInfoName == null) {
            eiInfoName = "eiinfo";
        }
        buffer.append("<").append(eiInfoName).append(">\n");
        Map attr = eiInfo.getAttr();
        if (attr != null) {
            buffer.append("  <attr>\n");
            buffer.append(getMapXML("    ", attr, null));
            buffer.append("  </attr>\n");
        }
        buffer.append("  <blocks>\n");
        Map blocks = eiInfo.getBlocks();
        EiBlockMeta blockMeta = null;
        for (Object key : blocks.keySet()) {
            buffer.append("    ").append("<").append("block name='" + key).append("'>\n");
            EiBlock block = (EiBlock) blocks.get(key);
            blockMeta = block.getBlockMeta();
            if (block.getAttr() != null) {
                buffer.append("      <attr>\n");
                buffer.append(getMapXML("        ", block.getAttr(), blockMeta));
                buffer.append("      </attr>\n");
            }
            int count = block.getRowCount();
            for (int i = 0; i < count; i++) {
                Map row = block.getRow(i);
                buffer.append("      <row id='" + i + "'>\n");
                buffer.append(getMapXML("         ", row, blockMeta));
                buffer.append("      </row>\n");
            }
            buffer.append("    </block>\n");
        }
        buffer.append("  </blocks>\n").append("</").append(eiInfoName).append(">");
        return buffer.toString();
    }

    private static String getMapXML(String spaceStr, Map cmap,
                                    EiBlockMeta blockMeta) {
        StringBuffer buffer = new StringBuffer();
        for (Object key : cmap.keySet()) {
            Object value = cmap.get(key);
            if (value == null) {
                value = "";
            }
            EiColumn col = null;
            if (blockMeta != null) {
                col = blockMeta.getMeta(key.toString());
            }
            buffer.append(spaceStr).append("<").append(key);
            setColTypeInfo(buffer, value, col);
            buffer.append(">").append(value).append("</").append(key)
                    .append(">\n");
        }
        return buffer.toString();
    }

    private static void setColTypeInfo(StringBuffer buffer, Object value,
                                       EiColumn col) {
        if (null != col) {
            String colType = col.getType();
            String colRegex = col.getRegex();
            String colFormatter = col.getFormatter();
            if ((colType != null) && (colRegex != null)
                    && (colType.equals(COL_TYPE_DICT))) {
                buffer.append(" type='").append(COL_TYPE_DICT)
                        .append("' regex='").append(colRegex)
                        .append("' codeName='")
                        .append(queryCode(value, colRegex)).append("'");
            } else if ((colType != null) && (colRegex != null)
                    && (colFormatter != null)
                    && (colType.equals(COL_TYPE_SELECT))) {
                String[] regexs = colRegex.split(",");
                String[] formatters = colFormatter.split(",");
                Object codeName = value;
                for (int i = 0; i < regexs.length; i++) {
                    if (value.equals(regexs[i])) {
                        codeName = formatters[i];
                        break;
                    }
                }
                buffer.append(" type='").append(COL_TYPE_SELECT)
                        .append("' codeName='").append(codeName).append("'");
            }
        }
    }

    /**
     * 查询code，暂时返回“”；
     *
     * @param value
     * @param colRegex
     * @return
     */
    private static String queryCode(Object value, String colRegex) {
        return "";
    }


}
