package com.brasanix.ad.android.service.impl.helper;

import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.constant.BaseReturnCodeConstant;

/**
 * 功能：基础的json帮助类 
 */
public class BaseJsonHelper implements BaseReturnCodeConstant,
        BaseRestfulApiConstant {
	
	public static String formJsonRS(String jsonString) {
		return null;
	}

}
