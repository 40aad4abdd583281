package com.telnovex.utilt;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Collections;

/**
 * 上传单个文件，返回应答的 Result（1 为成功），失败时返回 0
 */
public class UploadUtil {
	public static int uploadFile(File file, String url) {
		try {
			return JSON.parseObject(HttpFileUpTool.post(url, null, Collections.singletonList(file))).getIntValue("Result");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
