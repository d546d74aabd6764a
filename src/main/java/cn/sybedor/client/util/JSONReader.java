package cn.sybedor.client.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把JSON文本读成Java对象：对象成为Map(保持键的顺序)，数组成为List，字符串成为String，
 * 整数成为Long，带小数或指数的数成为Double，true/false成为Boolean，null成为null。
 * 文本不合法时抛出IllegalArgumentException。一个实例一次只读一段文本。
 */
public class JSONReader {

	private String text;
	private int pos;

	public Object read(String string) {
		text = string;
		pos = 0;
		skipBlank();
		Object value = readValue();
		skipBlank();
		if (pos < text.length()) {
			throw error("多余的字符");
		}
		return value;
	}

	private Object readValue() {
		if (pos >= text.length()) {
			throw error("文本意外结束");
		}
		char c = text.charAt(pos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			return readWord("true", Boolean.TRUE);
		case 'f':
			return readWord("false", Boolean.FALSE);
		case 'n':
			return readWord("null", null);
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				return readNumber();
			}
			throw error("不认识的字符 '" + c + "'");
		}
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++; // '{'
		skipBlank();
		if (peek() == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipBlank();
			if (peek() != '"') {
				throw error("对象的键必须是字符串");
			}
			String key = readString();
			skipBlank();
			expect(':');
			skipBlank();
			map.put(key, readValue());
			skipBlank();
			char c = next();
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("对象里缺少 ',' 或 '}'");
			}
		}
	}

	private List<Object> readArray() {
		List<Object> list = new ArrayList<Object>();
		pos++; // '['
		skipBlank();
		if (peek() == ']') {
			pos++;
			return list;
		}
		while (true) {
			skipBlank();
			list.add(readValue());
			skipBlank();
			char c = next();
			if (c == ']') {
				return list;
			}
			if (c != ',') {
				throw error("数组里缺少 ',' 或 ']'");
			}
		}
	}

	private String readString() {
		pos++; // '"'
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = next();
			switch (c) {
			case '"':
			case '\\':
			case '/':
				sb.append(c);
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("\\u 后面不足四位");
				}
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException e) {
					throw error("\\u 后面不是十六进制数");
				}
				pos += 4;
				break;
			default:
				throw error("不认识的转义 \\" + c);
			}
		}
	}

	private Object readNumber() {
		int start = pos;
		boolean decimal = false;
		if (peek() == '-') {
			pos++;
		}
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c >= '0' && c <= '9') {
				pos++;
			} else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
				decimal = true;
				pos++;
			} else {
				break;
			}
		}
		String number = text.substring(start, pos);
		try {
			if (!decimal) {
				try {
					return Long.valueOf(number);
				} catch (NumberFormatException e) {
					// 超出long范围的整数按小数读
				}
			}
			return Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error("数字格式不对: " + number);
		}
	}

	private Object readWord(String word, Object value) {
		if (!text.startsWith(word, pos)) {
			throw error("应为 " + word);
		}
		pos += word.length();
		return value;
	}

	private void skipBlank() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private char peek() {
		if (pos >= text.length()) {
			throw error("文本意外结束");
		}
		return text.charAt(pos);
	}

	private char next() {
		char c = peek();
		pos++;
		return c;
	}

	private void expect(char c) {
		if (next() != c) {
			throw error("应为 '" + c + "'");
		}
	}

	private IllegalArgumentException error(String why) {
		return new IllegalArgumentException("JSON 第" + pos + "个字符处: " + why);
	}
}
