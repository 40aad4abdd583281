package com.telnovex.utilt;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * 上传头像：一个文件的 multipart 表单
 */
public class HeadFileUpTool {
	public static String post(String url, Map<String, Object> params, File file) throws IOException {
		return HttpFileUpTool.post(url, params, Collections.singletonList(file));
	}
}
