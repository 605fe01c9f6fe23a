/*
 * Stand-in for the maker's framework class cn.com.pcgroup.common.android.utils.MetadataUtils;
 * written from this project's calls (InformationArticleActivity -> Article.parse).
 */
package cn.com.pcgroup.common.android.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the meta data of an HTML page.
 */
public class MetadataUtils {

	private static final Pattern META_TAG = Pattern.compile("<meta\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile(
			"([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>/]+))");

	/**
	 * Returns the name -> content pairs of every {@code <meta name="..." content="...">} tag in
	 * the page (attributes in any order, entities in the content decoded). Tags without a name
	 * or content are skipped; a repeated name keeps its first value. A null page gives an empty
	 * map.
	 */
	public static Map<String, String> praseHtml(String html) {
		Map<String, String> result = new HashMap<String, String>();
		if (html == null) {
			return result;
		}
		Matcher tag = META_TAG.matcher(html);
		while (tag.find()) {
			String name = null;
			String content = null;
			Matcher attr = ATTRIBUTE.matcher(tag.group(1));
			while (attr.find()) {
				String key = attr.group(1).toLowerCase();
				String value = attr.group(2) != null ? attr.group(2)
						: attr.group(3) != null ? attr.group(3) : attr.group(4);
				if ("name".equals(key)) {
					name = value;
				} else if ("content".equals(key)) {
					content = value;
				}
			}
			if (name != null && content != null && !result.containsKey(name)) {
				result.put(name, decodeEntities(content));
			}
		}
		return result;
	}

	private static String decodeEntities(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
}
