/*
 * Reads the two picture paths out of a JSON object and can write them back. It keeps a copy of the
 * parsed object so that its other keys are carried through.
 */
package com.weldario.mark.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片数据(metaDataPictureInfo)的原图与压缩图路径
 */
public class PictureDataInfo {
    public String oriPicturePath = "";
    public String comPicturePath = "";
    private JSONObject source = new JSONObject();

    public void parseJSONObject(JSONObject obj) throws JSONException {
        // The copy is made through text, so later changes to obj do not reach source.
        source = new JSONObject(obj.toString());
        // An absent key keeps the current path.
        oriPicturePath = obj.optString("oriPicturePath", oriPicturePath);
        comPicturePath = obj.optString("comPicturePath", comPicturePath);
    }

    /**
     * Keys other than the two paths are kept as parsed.
     */
    public JSONObject buildJSONObject() throws JSONException {
        // The object is copied again, so edits to the returned object leave source untouched and
        // each call starts from the parsed keys.
        JSONObject obj = new JSONObject(source.toString());
        obj.put("oriPicturePath", oriPicturePath);
        obj.put("comPicturePath", comPicturePath);
        return obj;
    }
}
