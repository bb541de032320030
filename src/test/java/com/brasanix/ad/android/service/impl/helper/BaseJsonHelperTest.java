/*
 * Checks BaseJsonHelper.formJsonRS on four replies. A reply with rs 1 gives null. A reply with rs
 * 0 gives its errcode. The text connection_fail comes back unchanged, and an HTML page gives "-1".
 */
package com.brasanix.ad.android.service.impl.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reply check SearchServiceImpl rests on: null on success, else the error code.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseJsonHelperTest {

	@Test
	public void successIsNullAndFailuresGiveTheirCode() {
		assertNull(BaseJsonHelper.formJsonRS("{\"rs\":1,\"list\":[]}"));
		assertEquals("01100000", BaseJsonHelper.formJsonRS("{\"rs\":0,\"errcode\":\"01100000\"}"));
		assertEquals("connection_fail", BaseJsonHelper.formJsonRS("connection_fail"));
		assertEquals("-1", BaseJsonHelper.formJsonRS("<html>Bad gateway</html>"));
	}
}
