/*
 * Holds one location fix as public mutable fields and converts it to and from JSON.
 * buildJSONObject and parseJSONObject use keys equal to the field names. buildJSONString gets the
 * same names through Gson reflection, so either output can be fed to parseJSONObject once it is
 * wrapped in a JSONObject.
 */
package com.weldario.mark.common.location;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo implements Serializable {

    public double latitude = 0.0;

    public double longitude = 0.0;

    public float radius = 0.0f;

    public String time_str = "";

    public double altitude = 0.0;

    public float speed = 0.0f;

    public float direction = 0.0f;

    public int operationer = 0;

    public String address = "";

    public String describe = "";

    public Boolean flag = false;    //是否有定位信息

    public int times = 0;

    /**
     * Declared to throw JSONException, but a failing put is caught and printed here. The caller
     * then gets an object that lacks the keys after the failing one.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject geo1 =  new JSONObject();
        try {
            geo1.put("latitude",latitude);
            geo1.put("longitude",longitude);
            geo1.put("radius",radius);
            geo1.put("time_str",time_str);
            geo1.put("altitude",altitude);
            geo1.put("speed",speed);
            geo1.put("direction",direction);
            geo1.put("operationer",operationer);
            geo1.put("address",address);
            geo1.put("describe",describe);
            geo1.put("times",times);
            geo1.put("flag",flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return geo1;
    }

    /**
     * Only keys present in geo1 overwrite fields, and absent keys keep their current values, so
     * parsing {"times":3} into a fresh object changes times only. Float fields are read as doubles
     * and narrowed. A value of the wrong type stops parsing at that key, keeping earlier
     * assignments and skipping later ones; the exception is printed rather than thrown.
     */
    public void parseJSONObject(JSONObject geo1) throws JSONException {
        try {
            if(geo1.has("latitude")){
                latitude =  geo1.getDouble("latitude");
            }
            if(geo1.has("longitude")){
                longitude = geo1.getDouble("longitude");
            }
            if(geo1.has("radius")){
                radius = (float) geo1.getDouble("radius");
            }
            if(geo1.has("time_str")){
                time_str =  geo1.getString("time_str");
            }
            if(geo1.has("altitude")){
                altitude =  geo1.getDouble("altitude");
            }
            if(geo1.has("speed")){
                speed = (float) geo1.getDouble("speed");
            }
            if(geo1.has("direction")){
                direction = (float) geo1.getDouble("direction");
            }
            if(geo1.has("operationer")){
                operationer = geo1.getInt("operationer");
            }
            if(geo1.has("address")){
                address =  geo1.getString("address");
            }
            if(geo1.has("describe")){
                describe =  geo1.getString("describe");
            }
            if(geo1.has("times")){
                times =  geo1.getInt("times");
            }
            if(geo1.has("flag")){
                flag =  geo1.getBoolean("flag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String buildJSONString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
