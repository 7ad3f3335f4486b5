/*
 * Turns a server response into lists of model objects. Each method reads the "data" array,
 * converts every element with JSONHelper, and returns the items in array order. One shared
 * instance is created on first use.
 */
package syvanex.busfordriver.util;

import syvanex.busfordriver.model.DriverTaskEntity;
import syvanex.busfordriver.model.HisRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseDataUtil {
  	private static final String TAG = ParseDataUtil.class.getSimpleName();
	
    private static ParseDataUtil instance = null;
	
	/**
	 * The null check is repeated inside the lock so two threads racing on first use do not both
	 * create an instance.
	 */
	public static ParseDataUtil getInstance() {
    	if (instance == null) {
            synchronized (ParseDataUtil.class) {  
	            if (instance == null) {
	            	instance = new ParseDataUtil();
	            }  
            }  
    	}
        return instance;
	}
	
	/** 解析返回数据中data数组里的HisRecord列表 */
	public List<HisRecord> parseHisRecordData(JSONObject res) throws JSONException  {
		List<HisRecord> appList = new ArrayList<>();
		// Throws JSONException if "data" is missing and ClassCastException if it is not an array;
		// an empty array gives an empty list.
		JSONArray st = (JSONArray)res.get("data");
		for (int i = 0; i < st.length(); i++) {  
			JSONObject json = (JSONObject)st.get(i);
			appList.add(JSONHelper.parseObject(json, HisRecord.class));
		}
		return appList;
	}


    /** 解析返回数据中data数组里的DriverTaskEntity列表 */
    public List<DriverTaskEntity> parseDriverTaskData(JSONObject res) throws JSONException  {
        List<DriverTaskEntity> appList = new ArrayList<>();
        // Same rules as the HisRecord parser: "data" must be an array of objects, and element
        // order is kept.
        JSONArray st = (JSONArray)res.get("data");
        for (int i = 0; i < st.length(); i++) {
            JSONObject json = (JSONObject)st.get(i);
            appList.add(JSONHelper.parseObject(json, DriverTaskEntity.class));
        }
        return appList;
    }
}
