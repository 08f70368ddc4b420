package com.lordetor.adcenter.upload.util;

public class DateHelper {

	//noi dung giua <tag> va </tag>, null neu khong co tag
	public static String utilStringXml(String xml, String tag)
	{
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">", start);
		if (start < 0 || end < 0)
			return null;
		// Skips the opening tag, which is tag.length() + 2 characters: "<id>" is 4.
		return xml.substring(start + tag.length() + 2, end);
	}
}
