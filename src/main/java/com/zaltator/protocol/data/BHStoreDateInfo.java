/*
 * Decodes a little-endian packet of stored-record entries, 5 bytes each, and keeps only those
 * whose timestamp falls in the year range BHStoreDateItem.isValide accepts. Each parse replaces
 * the list's previous contents, and toString joins the kept entries with "|".
 */
package com.zaltator.protocol.data;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * 历史运动存储数据信息
 */
public class BHStoreDateInfo extends BaseSportInfo
{
    public ArrayList<BHStoreDateItem> recordItemArrayList = new ArrayList<BHStoreDateItem>();

    @Override
    public void parseWithBytes(final byte[] readBytes)
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(readBytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            recordItemArrayList.clear();
            // Seven entries are tried every time; an entry cut short by the end of the buffer is
            // not rejected here, because BHStoreDateItem catches the underflow itself, so it is
            // still judged by isValide.
            for (int i = 0; i < 7; i++)
            {
                BHStoreDateItem storedInfo = new BHStoreDateItem();
                storedInfo.parseWithBytes(byteBuffer);
                if (storedInfo.isValide())
                {
                    recordItemArrayList.add(storedInfo);
                }
            }
        } catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        byteBuffer.clear();
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, j = recordItemArrayList.size(); i < j; i++)
        {
            if (i > 0)
            {
                builder.append("|");
            }
            builder.append(recordItemArrayList.get(i).toString());
        }
        return builder.toString();
    }
}
