package com.valmefen.ncl.std.common.util.json;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class JSONConverter {

	/**
	 * List 객체를 JSONObject convert 로 처리하는 메소드 
	 * @param param 리스트의 값을 갖고 있는 list
	 * @param valueKey	converting 한 결과 json 의 key 값
	 * @throws Exception
	 */
	public static <T> JSONObject listToJsonObject( List<T> param , String valueKey ) throws Exception {
		JSONArray jsonArr = JSONArray.fromObject(param);
		// Each call has its own map, so the result holds only this call's array.
		Map<String , JSONArray> tmpMap = new ConcurrentHashMap<>();
		tmpMap.put( valueKey , jsonArr );
		JSONObject obj = JSONObject.fromObject(tmpMap);
		return obj;
	}
	
	
	/**
	 * JSONObject 를 List<T> 클래스 객체로 convert 하는 메소드
	 * @throws Exception
	 */
	public static <T> List<T> jsonObjectToList( JSONObject param , String valueKey , Class<T> objectClass ) throws Exception {
		JSONArray jsonArr = param.getJSONArray( valueKey );
		// Each array element is converted into an instance of objectClass.
		return JSONArray.toList( jsonArr , objectClass );
		
	}
	
	
	/**
	 * jsonConfig 반환 메소드
	 */
	public static JsonConfig getJsonConfig(Class<?> rootClass, Map<String, Class<?>> classMap){
		
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setRootClass(rootClass);
		jsonConfig.setClassMap(classMap);
		
		return jsonConfig;
	}

}
