/*
 * Fills Java objects from maps by reflection. mapToBean creates an instance and passes each entry
 * to setProperty. setProperty converts the value to the declared field's type and calls the
 * matching public setter through invoke. Nested maps recurse back into mapToBean, so a tree of
 * maps becomes a tree of beans. Entries with no declared field or no setter are skipped silently;
 * other failures are printed and that entry is left unset.
 */
package cn.sybedor.client.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 把对象数据项赋值
 */
public class BeanUtils {
	/** 
     * 通过setter方法为Object对象的数据项赋值
     * @param Bean 为需要操作的<code>Object</code>实例.
     * @param name 为需要赋值的数据名
     * @param value 为拟赋的值
     */
    public static void setProperty(Object Bean, String name, Object value) {  
    	// A formatter is built on each call, so no SimpleDateFormat instance is shared between
    	// threads; Date fields accept only text in the pattern yyyy-MM-dd HH:mm:ss.
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        try {  
            
        	// getDeclaredField sees only fields declared on the bean's own class, not inherited
        	// ones; an unknown name throws NoSuchFieldException, which is caught below and
        	// ignored.
        	Field mType = Bean.getClass().getDeclaredField(name);
        	if(mType == null)return;
        	
            // Example: field age of type int with value "42" takes the int branch,
            // Integer.parseInt gives 42, and setAge(int) is called with it.
            String typeName = mType.getType().getSimpleName();
            if ("String".equals(typeName)) {  
                // Any value is passed as its toString(); this branch does not return, so the
                // checks below still run.
                invoke(Bean, name, value.toString(), new Class[] { String.class });  
            }  
            if ("char".equals(typeName)) {  
                invoke(Bean, name, value.toString().charAt(0), new Class[] { char.class });  
                return;
            } else if ("byte".equals(typeName)) {  
                invoke(Bean, name, Byte.parseByte(value.toString()), new Class[] { byte.class });  
                return;
            } else if ("int".equals(typeName)) {  

                invoke(Bean, name, Integer.parseInt(value.toString()), new Class[] { int.class });  
                return;
            } else if ("short".equals(typeName)) {  
                invoke(Bean, name, Short.parseShort(value.toString()), new Class[] { short.class });  
                return;
            } else if ("long".equals(typeName)) {  
                invoke(Bean, name, Long.parseLong(value.toString()), new Class[] { long.class });  
                return;
            } else if ("boolean".equals(typeName)) {  
                invoke(Bean, name, Boolean.parseBoolean(value.toString()), new Class[] { boolean.class });  
                return;
            } else if ("double".equals(typeName)) {  
                invoke(Bean, name, Double.parseDouble(value.toString()), new Class[] { double.class });  
                return;
            } else if ("float".equals(typeName)) {  
                invoke(Bean, name, Float.parseFloat(value.toString()), new Class[] { float.class });  
                return;
            }
            
	            // Of the wrapper types only Integer, Long and Boolean are handled; other field
	            // types reach the Map check and are otherwise left unset.
	            if ("Integer".equals(typeName)) {  
	                invoke(Bean, name, Integer.parseInt(value.toString()), new Class[] { Integer.class });  
	                return;
	            }  
	            if ("Long".equals(typeName)) {  
	                invoke(Bean, name, Long.parseLong(value.toString()), new Class[] { Long.class });  
	                return;
	            }  
	            if ("Boolean".equals(typeName)) {  
	                invoke(Bean, name, Boolean.parseBoolean(value.toString()), new Class[] { Boolean.class });  
	                return;
	            }  
	            if ("Date".equals(typeName)) {
	                invoke(Bean, name, formatter.parse(value.toString()), new Class[] { Date.class });  
	                return;
	            }
	            // A nested Map is set as is when the field's declared type accepts it; otherwise it
	            // becomes a new bean of that type, filled recursively through mapToBean.
	            if (value instanceof Map){
	            	if (!mType.getType().isInstance(value))
	            		value = mapToBean((Map)value,mType.getType());
	            	invoke(Bean, name, value, new Class[] {mType.getType()});  
	            	return;
	            }
            
        } catch (NoSuchFieldException e){
        	
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
			// Parse failures such as NumberFormatException end up here, as does a null value,
			// whose toString() throws; the field keeps its old value.
			e.printStackTrace();
		}  
    }  
	/**
	 * 用Map中的数据创建并填充指定类型的对象
	 */
	public static Object mapToBean(Map<String, ?> params,Class<?> clazz) {   
		Object obj=null;
		// A null class or map returns null without creating anything.
		if(clazz==null||params==null){
			return null;
		}
		try{
			// Needs an accessible no-argument constructor; on failure obj stays null.
			obj=clazz.newInstance();
		}catch(Exception e){
			e.printStackTrace();
		}
		
        // Each key is set on its own, so one bad entry does not stop the rest.
        for (String name : params.keySet()) {  
        	setProperty(obj,name,params.get(name));
        }  
        return obj;   
    }  
    /**
     * Builds the setter name by upper-casing the first letter, so name "age" gives setAge.
     * getMethod finds only public methods, inherited ones included, with exactly these parameter
     * types, so setAge(Integer) is not found for an int field.
     */
    private static void invoke(Object Bean, String name, Object value,  
            Class<?>[] parmTypes) throws SecurityException,  
            NoSuchMethodException, IllegalArgumentException,  
            IllegalAccessException, InvocationTargetException {  
        Class<?> floder = Bean.getClass();  
        String methodName = "set" + Character.toUpperCase(name.charAt(0))  
                + name.substring(1);  
        
        Method setMethod = floder.getMethod(methodName, parmTypes);  
        setMethod.invoke(Bean, new Object[] { value });  
    }  
}
