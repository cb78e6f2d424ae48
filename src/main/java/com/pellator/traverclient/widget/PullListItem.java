package com.pellator.traverclient.widget;

import java.io.Serializable;

/**
 * PullDownListView 各适配器的行数据。
 * 可序列化：选择优惠/红包时整列 ArrayList&lt;PullListItem&gt; 作为 Intent 参数传递。
 */
public class PullListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 行类型，取值见 data.DataType
     */
    public int type;

    /**
     * 行数据对象
     */
    public Object object;

    /**
     * 行所属的标签页
     */
    public String tab;

    /**
     * 是否选中
     */
    public boolean checked;

    public PullListItem() {
    }
}
