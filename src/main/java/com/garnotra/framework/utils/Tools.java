/*
 * Builds a lazily created shared Gson for JSON conversion and fills a new instance of a class from
 * a map by matching each key to a declared setter. For each non-null map value, the setter's
 * parameter type picks the conversion: String, Date, Boolean and BigDecimal are handled directly,
 * and any other type goes through its static valueOf(String).
 */
package com.garnotra.framework.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnotra.framework.entity.Entity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.ClassUtils;

public class Tools {
	private static Gson gson;
	private static String SET_WORD="set";
	private static String STRING_NAME="String";
	private static String DATE_NAME="Date";
	private static String BOOLEAN_NAME="Boolean";
	private static String BIGDECIMAL_NAME="BigDecimal";
	public static String getArrayJson(List<Entity> array){
		return getGson().toJson(array);
	}
	public static Gson getGson(){
		if(gson == null){
			// Public, protected, static and final fields are skipped, so only private or
			// package-private instance fields appear in the JSON.
			gson = new GsonBuilder()
			.excludeFieldsWithModifiers(Modifier.PUBLIC, Modifier.PROTECTED, Modifier.STATIC, Modifier.FINAL).create();
		}
		return gson;
	}

	public Object fromJson(String json,Class T){
		return this.getGson().fromJson(json, T);
	}
	public static Object parseMapToQueryEntity(Map rowData,Class T) throws InstantiationException, IllegalAccessException{
		Set keys = rowData.keySet();
		// An empty map yields null rather than an empty instance.
		if(keys.size()==0){//没有可注入的变量
			return null;
		}
		// Needs an accessible no-arg constructor; getDeclaredMethods sees no inherited setters.
		Object object = T.newInstance();
		//注入变量
		Method[] methods = T.getDeclaredMethods();
		for(Object key:keys){
			Object keyValue = rowData.get(key);
			if(keyValue==null){
				continue;
			}
			// For example, "USER_NAME" becomes "username".
			String fullName = key.toString().replace("_", "").toLowerCase();
			String name = toNaturalString(fullName);
			for(Method m:methods){
				String mname = m.getName().toLowerCase();
				// The last test decides the match, since it implies the endsWith checks:
				// setUserName gives "username" and matches "USER_NAME".
				if((mname.endsWith(name) || mname.endsWith(fullName))
						&& mname.startsWith(SET_WORD) && mname.substring(3).toLowerCase().equals(fullName.toLowerCase())){
						try {
							// Primitive parameters become wrappers, so an int setter is treated as
							// Integer.
							Class type = ClassUtils.resolvePrimitiveIfNecessary(m.getParameterTypes()[0]);
							Object value = null;
							if(type.getName().endsWith(STRING_NAME)){
								value = keyValue.toString();
							}else if(type.getName().endsWith(DATE_NAME)){
								// The map value must already be a Date.
								value = (Date)keyValue;
							}else if(type.getName().endsWith(BOOLEAN_NAME)){
								String temp = keyValue.toString();
								// Only "true" or "1" give TRUE; "TRUE" or "yes" give FALSE.
								if(temp.equals("true") || temp.equals("1")){
									value = Boolean.TRUE;
								}else{
									value = Boolean.FALSE;
								}
							}else if(type.getName().endsWith(BIGDECIMAL_NAME)){
								value = new BigDecimal(keyValue.toString());
							}else{
								// Integer.valueOf("42") is one example.
								Method fromMethod = type.getDeclaredMethod("valueOf",new Class[]{String.class});
								value = fromMethod.invoke(type, keyValue.toString());
							}
							
							m.invoke(object, value);
							
							// Stops at the first setter that succeeds; after a caught exception
							// the search goes on and the field may stay unset.
							break;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						
				}
			}
		}
		return object;
	}

	// Keeps only lowercase letters and digits
	private static  String toNaturalString(String str) {
		// For example, "user.name" gives "username".
		if (str.length() == 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c >= 'a' && c <= 'z')
				sb.append(c);
			else if (c >= '0' && c <= '9')
				sb.append(c);
		}
		return sb.toString();
	}
}
