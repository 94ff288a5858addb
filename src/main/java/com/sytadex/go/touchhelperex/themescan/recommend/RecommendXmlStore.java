/*
 * Reads and writes the cached recommended-theme list as an XML file of item elements with
 * attributes. loadThemeXml parses the file at a given path, or falls back to the asset of the same
 * name in the launcher package, and appends one DrawableItem per item. saveThemeXml writes the
 * same layout back. Most DrawableItem fields map to the same attribute names both ways. The
 * exceptions are versioncode and size, which are written but not read, and detailurl and
 * themeInfo, which are read but never written.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * @category 主题推荐内容数据设置和获取。
 *
 */
public class RecommendXmlStore {

	/**
	 * 获得主题推荐内容的地方。
	 * 1.首先尝试本地缓存路径是否存在推荐NO的XML文件，如果存在则获取内容。 
	 * 2.如果不存在，则到Assets目录下获取默认的推荐内容。
	 * */
	public void loadThemeXml(Context ctx, String path, ArrayList list) {
		// The list is filled in place, and a null list does nothing. Every failure is swallowed,
		// so the list keeps whatever items were added before the error.
		if (list != null) {
			try {
				// 生成XML文件解析器实例。
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				InputStream stream = null;
				boolean isInner = false;
				try {
					// 尝试通过主题缓存路径加载。
					stream = new FileInputStream(path);
				} catch (Exception e) {}
				
				// 如果缓存路径下找不到推荐的文件，则通过Assets包。
				if (stream == null) {
					// Only the file name after the last "/" is used as the asset name, so
					// "/x/y/hot_theme.xml" looks up "hot_theme.xml".
					stream = openPackageAsset(ctx, "com.sytadex.go.launcherex",
							path.substring(path.lastIndexOf("/") + 1));
					// isInner marks asset data: the preview value is then used as given, and
					// titles are treated as string resource names in the launcher package.
					isInner = true;
				}
				
				int eventType = 0;
				parser.setInput(stream, null);

				String defFontDir = ExternalPaths.GoThemePaths.goThemeDir + "themeIcon" + "/";
				// Text and end events with no name fall through. nextText below leaves the parser
				// on the item's end tag, so the following next() moves past it.
				while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
					String tag = parser.getName();
					
					if (tag != null) {
						// For version and recommend, the extra next() steps past the element's
						// content or end tag, and their attributes are never read.
						if (tag.equals("version")) {
							// 版本标签
							eventType = parser.next();
						} else if (tag.equals("recommend")) {
							// 推荐数量标签。
							eventType = parser.next();
						} else if (tag.equals("item")) {
							DrawableItem theme = new DrawableItem();
							// 获得版本号标签值。
							String temp = parser.getAttributeValue("", "version");
							if (null != temp) {
								theme.tag = temp;
							}
							
							// 获得主题包名标签值。
							theme.packageName = parser.getAttributeValue("", "pkgname");
							// 获得详细路径标签值。
							theme.imagePath = parser.getAttributeValue("", "detailurl");
							// 获得预览图路径。
							temp = parser.getAttributeValue("", "preview");
							// For a cache file the preview value is joined onto defFontDir, so
							// "a.png" becomes goThemeDir + "themeIcon/a.png".
							if (isInner) {
								theme.fontPath = temp;
							} else {
								theme.fontPath = defFontDir + temp;
							}
							// 获得详细描述标签值。
							temp = parser.getAttributeValue("", "themeInfo");
							if (null != temp) {
								theme.description2 = temp;
							}
							// 获得预览图URL的地址。
							temp = parser.getAttributeValue("", "picurl");
							if (null != temp) {
								theme.picUrl = temp;
							}
							
							// 获得主题下载地址
							temp = parser.getAttributeValue("", "downurl");
							if (null != temp) {
								theme.downloadUrl = temp;
							}
							
							// 获得ficon属性值 (the icon URL)
							temp = parser.getAttributeValue("", "ficon");
							// A blank or whitespace-only ficon or appid leaves the item's field
							// unset instead of storing an empty string.
							if (null !=temp && "".equals(temp.trim()) == false) {
								theme.description = temp;
							}
							
							// 获得应用ID
							temp = parser.getAttributeValue("", "appid");
							if (null !=temp && "".equals(temp.trim()) == false) {
								theme.url = temp;
							}
							
							// 获得应用名称。
							temp = parser.nextText();
							// 如果直接通过Assets文件夹获得加载主题信息的话。
							if (isInner) {
								// 获得当前包名的资源ID (in that package's own resources).
								Resources launcherRes = ctx.getPackageManager()
										.getResourcesForApplication("com.sytadex.go.launcherex");
								// getIdentifier returns 0 when the launcher package has no string
								// with that name, and the raw name is then kept as the title.
								int id = launcherRes.getIdentifier(
										temp, "string", "com.sytadex.go.launcherex");
								if (0 != id) {
									try {
										// 获得该资源ID对应的字符串。
										String name = launcherRes.getString(id);
										if (null != name) {
											temp = name;
										}
									} catch (Exception e) {}
								}
							}
							// 将主题数据对象插入到主题集合中。
							theme.title = temp;
							list.add(theme);
						}
					}
				}
				if (stream != null) {
					stream.close();
				}
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 将推荐数据转换成XML格式的字符串项，并持久化到相应的文件。
	 * @param List list 推荐主题对象集合。
	 * @param String path 目标xml文件路径。
	 * @param String language 当前系统的语言环境。		 
	 * @param String version xml版本号。 
	 * */
	public boolean saveThemeXml(ArrayList list, String path, String language, String version) {
		boolean ret = false;
		if (list != null && list.size() > 0) {
			// 获得主题对象推荐集合长度。
			int len = list.size();
			// 生成XML处理对象。
			XmlSerializer serializer = null;
			// XML内容存储对象。
			StringWriter writer = new StringWriter();
			try {
				// 初始化一个Xml序列化对象。
				serializer = XmlPullParserFactory.newInstance().newSerializer();
				// 赋值到StringWriter对象中。
				serializer.setOutput(writer);
				// Three header elements come before the items. The recommend attribute stores the
				// item count as text, for example "3" for three themes.
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "language");
				serializer.attribute("","language", language);
				serializer.endTag("", "language");
				serializer.startTag("", "version");
				serializer.attribute("","version",version);
				serializer.endTag("", "version");
				serializer.startTag("", "recommend");
				serializer.attribute("","recommend", String.valueOf(len));
				serializer.endTag("", "recommend");
				DrawableItem theme = null;
				final int outerLen = list.size();
				// 将推荐主题集合组装到XML标签中。
				for (int i = 0; i < outerLen; ++i) {
					// Each element is cast to DrawableItem, so a list holding another type throws
					// ClassCastException, which the catch turns into a false return.
					theme = (DrawableItem) list.get(i);
					serializer.startTag("", "item");
					// The serializer throws on null, so unset values are written empty.
					if (null != theme) {
						serializer.attribute("","versioncode", nonNull(theme.subtitle));
						serializer.attribute("","version", nonNull(theme.tag));
						serializer.attribute("","size", "");
						serializer.attribute("","pkgname", nonNull(theme.packageName));
						serializer.attribute("","ficon", nonNull(theme.description));
						serializer.attribute("","downurl", nonNull(theme.downloadUrl));
						serializer.attribute("","preview", nonNull(theme.fontPath));
						serializer.attribute("","appid", nonNull(theme.url));
					}
					serializer.attribute("","picurl", nonNull(theme.picUrl));
					serializer.text(nonNull(theme.title));
					serializer.endTag("", "item");
				}
				serializer.endDocument();
				
				// 按传递进来的路径地址生成目标文件。
				File file = FileUtil.prepareFile(path, true);
				if (file != null) {
					OutputStream os = new FileOutputStream(file);
					OutputStreamWriter osr = new OutputStreamWriter(os);
					osr.write((writer.toString()));
					osr.close();
					os.close();
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Maps null to "" so an unset DrawableItem field can still be written as an attribute or text.
	 */
	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 通过当前上下文，包名，和目录路径获得对对应的文件输入流对象。
	 * */
	public static InputStream openPackageAsset(Context ctx, String pkgName, String filepath) {
		InputStream istr = null;

		if (null != ctx && null != pkgName && null != filepath) {
			try {
				PackageManager pm = ctx.getPackageManager();
				Resources rs = pm.getResourcesForApplication(pkgName);
				istr = rs.getAssets().open(filepath);
			} catch (PackageManager.NameNotFoundException e) {
				Log.i("XmlParserFactor",
						"NameNotFoundException for " + pkgName);
			} catch (java.io.IOException e) {
				Log.i("XmlParserFactor",
						"IOException for " + pkgName);
			} catch (Exception e) {
				Log.i("XmlParserFactor",
						"Exception for " + pkgName);
			}
		}

		return istr;
	}
}
