/*
 * Holds a tag's name, usage count and id, plus a sort key computed once in the constructor from
 * PinYinUtil's conversion of the name. compareTo orders tags by that key, so sorting a list orders
 * tags by their pinyin spelling.
 */
package com.weldario.app.unit.entity;

import com.weldario.app.unit.util.PinYinUtil;

public class TagModel implements Comparable<TagModel> {
    public String data_id = "";
    //标签出现的次数
    public int tagCount = 0;
    //标签名称
    public String tagName = "";

    //标签名拼音，用于排序
    public String tagPinyin = "";


    public TagModel(int tagCount,String tagName,String data_id) {
        this.tagCount = tagCount;
        this.tagName = tagName;
        this.data_id = data_id;

        this.tagPinyin = setTagLetter(tagName);
    }

    private String setTagLetter(String name) {
        String tagPinyinStr = PinYinUtil.toPinyin(name);
        // When the conversion gives null or empty text, the upper-cased name becomes the key, e.g.
        // "abc" sorts as "ABC".
        if (tagPinyinStr == null || tagPinyinStr.isEmpty()) {
            return name.toUpperCase();
        }
        return tagPinyinStr;
    }

    @Override
    public int compareTo(TagModel another) {
        return this.tagPinyin.compareTo(another.tagPinyin);
    }
}
