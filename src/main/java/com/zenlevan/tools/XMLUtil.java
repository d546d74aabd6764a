/*
 * Converts between bean objects and flat XML and escapes text for it. save looks at an object's
 * declared fields, calls each field's matching getter, and writes one child element for each
 * non-null value under a root element named after the lowercased simple class name. getObject does
 * the reverse: it creates the class with its no-argument constructor and calls one setter per
 * child element, turning the element text into the field's type through convertValue, which uses
 * enumValue for enums. encode and decode escape and unescape four XML special characters. encoder
 * and decoder turn every character into a decimal &#n; reference and back again.
 */
package com.zenlevan.tools;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XMLUtil {
	 
	/**
	 * The & is replaced first so that the & of the entities added later is not escaped a second
	 * time; "a<b" becomes "a&lt;b". None of these patterns contains a regex metacharacter, so
	 * replaceAll matches them literally. A null argument throws NullPointerException.
	 */
	public static String encode(String str)
	 {
		   str=str.replaceAll("&", "&amp;");
		   str=str.replaceAll("<", "&lt;");
		   str=str.replaceAll(">", "&gt;");
		   str=str.replaceAll("\"", "&quot;");
		   return str;
		   
	 }
	 /**
	  * &amp; is replaced last, so "&amp;lt;" decodes to "&lt;" and not to "<". The earlier &lt;
	  * pass does not match it, because its & is followed by "amp;".
	  */
	 public static String decode(String str)
	 {
		   str=str.replaceAll("&lt;", "<");
		   str=str.replaceAll("&gt;", ">");
		   str=str.replaceAll("&quot;", "\"");
		   str=str.replaceAll("&amp;", "&");		   
		   return str;
		   
	}
	
	/**
	 * Any exception is printed, and the XML written up to that point is returned. This includes a
	 * null object, which fails inside the try block after the document header has been written.
	 * Only declared fields and declared methods are looked at, so superclass fields and inherited
	 * getters are left out.
	 */
	public static String save(Object object){
		StringWriter out = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out);
			serializer.startDocument("UTF-8", true);
			String root = object.getClass().getSimpleName().toLowerCase();
			serializer.startTag(null, root);
			Field[] fields = object.getClass().getDeclaredFields();
			for(Field f : fields){
				String fieldName = f.getName();
				if(!fieldName.trim().equalsIgnoreCase("isMydevice") && !fieldName.trim().equalsIgnoreCase("lastResTime")){
					// The getter name comes from capitalising the first letter of the field name:
					// field "name" gives "getName". An is-style getter for a boolean is never
					// matched.
					String methodName= fieldName.substring(0, 1).toUpperCase();
					methodName="get"+methodName+fieldName.substring(1);
					Method[] methods = object.getClass().getDeclaredMethods();
					for(Method m : methods){
						 if(TextUtils.equals(methodName, m.getName())){
							 Object resule= m.invoke(object); 
							 // No element is written for a null value, so getObject leaves that
							 // property at its default.
							 if(resule!=null){//属性值不为空的时候
								 serializer.startTag(null, fieldName);
								 serializer.text(resule.toString());
								 serializer.endTag(null, fieldName);
							 }
						 }	
					}
				}	
			}
			serializer.endTag(null, root);
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toString();
	}
	
	/**
	 * Each START_TAG whose name differs from the lowercased simple class name is treated as a
	 * field of that name. The declared field supplies the type, and "set" plus the capitalised
	 * name is called with the converted text. Any exception, such as an unknown tag or a text that
	 * will not convert, ends parsing. The object is then returned as far as it was filled, or null
	 * if it could not be created.
	 */
	public static Object getObject(Class<?> c, String xmlString) {
		Object result = null;
		try {
			StringReader reader = new StringReader(xmlString);
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(reader);
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					result = c.newInstance();
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					String simpleName = result.getClass().getSimpleName()
							.toLowerCase();
					// The root element is recognised only by this name comparison, so it must
					// match what save writes.
					if (TextUtils.equals(simpleName, name)==false) {
						Field f = c.getDeclaredField(name);
						String methodName = name.substring(0, 1).toUpperCase();
						methodName = "set" + methodName + name.substring(1);
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the bottom of the loop moves on to the next sibling.
						Object value = pullParser.nextText();
						value = convertValue(value, f.getType());
						Method m = result.getClass().getMethod(methodName,
								f.getType());
						m.setAccessible(true);
						m.invoke(result, value);
					}
					break;
				}
				event = pullParser.next();
			}

		} catch (Exception e) {
			// stop parsing and return whatever has been filled in so far
		}
		return result;
	}
	/**
	 * Convert the value given to the class given.  This will handle primitives, arrays, String,
	 * BigInteger, BigDecimal and enum classes.
	 * @param value The object to convert
	 * @param toType The class to convert the object to
	 * @return designated value type
	 */

	public static Object convertValue(final Object value, final Class<?> toType) {
		// The type checks are separate ifs, and only one of them can match any given type. An
		// unsupported type gives null. For example, "42" with int gives Integer 42. Non-numeric
		// text throws NumberFormatException. Boolean.valueOf gives false for anything other than
		// "true" in any case. Character takes the first char, so an empty string throws.
		Object returned = null;
		if (null == value) {
			// We can't figure anything else out
		} else {
			// The element-by-element path is used only when both the value and the target are
			// arrays. An array value with a scalar target falls to the branches below, which work
			// on its toString().
			boolean arrayType = value.getClass().isArray() && toType.isArray();
			if (arrayType) {
				Class componentType = (Class) toType.getComponentType();
				returned = Array.newInstance(componentType, Array.getLength(value));
				int icount = Array.getLength(value);
				for (int strIndex = 0; strIndex < icount; strIndex++) {
					Object arrayValue = Array.get(value, strIndex);
					Array.set(returned, strIndex, convertValue(arrayValue, componentType));
				}
			} else {
				if ((toType == Integer.class) || (toType == Integer.TYPE)) {
					returned = Integer.valueOf(value.toString());
				}
				if ((toType == Double.class) || (toType == Double.TYPE)) {
					returned = Double.valueOf(value.toString());
				}
				if ((toType == Boolean.class) || (toType == Boolean.TYPE)) {
					returned = Boolean.valueOf(value.toString());
				}
				if ((toType == Byte.class) || (toType == Byte.TYPE)) {
					returned = Byte.valueOf(value.toString());
				}
				if ((toType == Character.class) || (toType == Character.TYPE)) {
					returned = value.toString().charAt(0);
				}
				if ((toType == Short.class) || (toType == Short.TYPE)) {
					returned = Short.valueOf(value.toString());
				}
				if ((toType == Long.class) || (toType == Long.TYPE)) {
					returned = Long.valueOf(value.toString());
				}
				if ((toType == Float.class) || (toType == Float.TYPE)) {
					returned = Float.valueOf(value.toString());
				}

				if (toType == BigInteger.class) {
					returned = new BigInteger(value.toString());
				}

				if (toType == BigDecimal.class) {
					returned = new BigDecimal(value.toString());
				}

				if (toType == String.class) {
					// The value object itself is returned, with no toString().
					returned = value;
				}

				if (Enum.class.isAssignableFrom(toType)) {
					returned = enumValue(toType, value);
				}
			}
		}
		return returned;
	}


	/**
	 * Determine the enumerated value for the value given.  If the value is a String, it is
	 * assumed to be a name; for a String array the first element is used.
	 * @param toClass the enum class
	 * @param value the name to look up
	 * @return the enum constant, or null
	 */
	private static Enum<?> enumValue(final Class toClass, final Object value) {
		// A value that is neither a String nor a String[] gives null. Enum.valueOf throws
		// IllegalArgumentException for a name that has no constant.
		Enum<?> returnThis = null;
		if (value == null) {
			returnThis = null;

		} else if (value instanceof String[]) {
			returnThis = Enum.valueOf(toClass, ((String[]) value)[0]);

		} else if (value instanceof String) {
			returnThis = Enum.valueOf(toClass, (String) value);
		}
		return returnThis;
	}
	
	
	
	
	
	
	
	/*
	 * 解决中文乱码的编码和解码
	 * 将每个字符编码成 &#数字; 形式
	 * */
	public static String encoder(String str){
		String encoder = "";
		String value="";   
        // getBytes and the String constructor both use the platform default charset, so this is a
        // round trip. The loop below then works on UTF-16 chars.
        encoder = new String(str.getBytes()); 
        char temp;   
           
        for(int i = 0; i < encoder.length(); i++){   
            temp = encoder.charAt(i);   
               
            // Both branches write the char's decimal code, so every character, ASCII or not,
            // becomes &#code;. For example, "A中" gives "&#65;&#20013;". Each half of a surrogate
            // pair gets its own reference.
            if(temp > 128){
            	value += "&#"+ Integer.toString(temp) +";";            	
            }else{   
            	value +="&#" + (int)temp + ";";    
            }   
           
        }   
        return value;  
	}
	
	/*
	 * 将 &#数字; 形式的字符解码
	 * */
	public static String decoder(String str){
		// Finds each "&#", cuts up to the next ";", parses the decimal number and puts that char
		// in place of the reference. For example, "&#65;&#66;" becomes "A&#66;" and then "AB".
		// Text between "&#" and ";" that is not a number throws NumberFormatException.
		int first = 0;
		while(str.indexOf("&#", first) != -1){
			first = str.indexOf("&#", first);
			String decoder = "";
			decoder = str.substring(first,str.indexOf(";", first)+1);
			String decodera = decoder.replace("&#", "");
			if(str.indexOf(";") != -1){
				decodera = decodera.substring(0,decodera.indexOf(";"));
			}
			char zi = (char) Integer.parseInt(decodera);
			str = str.substring(0, first) + zi + str.substring(first + decoder.length());
			// Resuming one past the inserted char keeps a decoded '&' from being scanned again.
			// "&#38;#65;" gives "&#65;", and the next search, starting at index 1, finds nothing
			// more.
			first++;
		}
		return str;
	}
}
