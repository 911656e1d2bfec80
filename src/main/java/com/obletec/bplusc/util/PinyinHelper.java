/*
 * Maps the first character of a string to an uppercase index letter: ASCII letters map to
 * themselves, Chinese characters take the first letter of their pinyin from pinyin.dat, and
 * anything else gives ~. The constructor makes sure the data file exists before the singleton
 * serves lookups. Every lookup opens the file and reads one fixed six-character record at (ch -
 * 0x4E00) * 6.
 */
package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PinyinHelper {

	private static PinyinHelper instance = null;

	private PinyinHelper() {
		initPinyinData();
	}

	public static PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	/**
	 * 判断一个字符是否是中文字符
	 * 
	 * @param ch
	 *            字符
	 * @return 是中文字符返回true，否则返回false
	 */
	private boolean isChineseChar(char ch) {
		if ((ch >= 0x4E00 && ch <= 0x9FA5) || (ch == 0x3007)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取一个中文字符的拼音
	 * 
	 * @param ch
	 *            中文字符
	 * @return 拼音
	 */
	private String getPinyin(char ch) {
		String pinyin = null;
		if (ch == 0x3007) {
			pinyin = "ling";
		} else {
			// For ch 0x4E01 the offset is 6, so characters 6 to 11 are read; skip and read count
			// characters of the decoded text, not bytes.
			long offset = (ch - 0x4E00) * 6;
			char[] bt = new char[6];
			try {
				FileReader fin = new FileReader(
						"/data/data/com.norvovik.client/pinyin/pinyin.dat");
				fin.skip(offset);
				fin.read(bt, 0, 6);
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the read fails, bt stays all '\0'. trim() then gives "", which is treated as
			// "none" so getFirstLetter maps it to "~".
			pinyin = new String(bt).trim();
			if (pinyin.length() == 0) {
				pinyin = "none";
			}
		}
		return pinyin;
	}

	/**
	 * 取一个字符串的第一个字的拼音首字母
	 * 
	 * @param str
	 *            字符
	 * @return 拼音首字母
	 */
	public String getFirstLetter(String str) {
		String firstLetter = null;
		if (StringUtils.isEmpty(str)) {
			firstLetter = "~";
		} else {
			char ch = str.charAt(0);
			if (isChineseChar(ch)) {
				firstLetter = getPinyin(ch).trim();
				if ("none".equals(firstLetter)) {
					firstLetter = "~";
				} else {
					// A record such as ding padded with spaces trims to ding and yields D.
					firstLetter = firstLetter.substring(0, 1).toUpperCase(); // 取第一个字符并转成大写
				}
			} else {
				if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) { // 英文
					firstLetter = String.valueOf(ch).toUpperCase();
				} else {
					firstLetter = "~";
				}
			}
		}
		return firstLetter;
	}

	/**
	 * 检查拼音数据文件是否存在，不存在则初始化
	 */
	public static void initPinyinData() {
		File file = new File("/data/data/com.norvovik.client/pinyin/pinyin.dat");
		if (!file.exists()) {
			PinyinDataInitializer initer = new PinyinDataInitializer();
			initer.init();
		}
	}
}
