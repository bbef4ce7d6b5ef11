/*
 * A JSONObject whose equality and hash depend only on the ts, et and sid fields, so stored events
 * can be matched and removed from lists by those three values.
 */
package com.zenvalor.stat.degree37_services;

import org.json.JSONException;
import org.json.JSONObject;

public class ZGJSONObject extends JSONObject {

    public ZGJSONObject(String jsonString) throws JSONException {
        super(jsonString);

    }

    public ZGJSONObject() {
        super();
    }


    public int hashCode(){
        // A missing ts or sid reads as 0 and a missing et as "", so hashing treats them the same
        // way equals does.
        return (Integer.valueOf(optInt("ts"))!=null?Integer.valueOf(optInt("ts")).hashCode():1)^
          (Integer.valueOf(optInt("sid"))!=null?Integer.valueOf(optInt("sid")).hashCode():1)^
          (optString("et")!=null?optString("et").hashCode():1);
    }

    public boolean equals(Object o){
        return getCode(this).equals(getCode((ZGJSONObject)o));
    }

    public String getCode(ZGJSONObject o){

        // For example, ts 100, et "click" and sid 5 give "100|click|5".
        return o.optInt("ts")+"|"+o.optString("et")+"|"+o.optInt("sid");

    }
}
