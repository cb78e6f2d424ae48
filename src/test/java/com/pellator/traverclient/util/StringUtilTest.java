/*
 * Checks how StringUtil reads a server reply: getErrorCode takes the error field, numeric or a
 * numeric string, wherever it appears in the object. getErrorInfo picks the first non-empty text
 * among info, message and errorInfo.
 */
package com.pellator.traverclient.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/** 服务器应答的错误码与错误信息：每个接口的结果都经过这两个方法。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilTest {

	@Test
	public void errorCodeOfReplyShapes() {
		assertEquals(0, StringUtil.getErrorCode("{\"error\":0,\"info\":\"\"}"));
		assertEquals(0, StringUtil.getErrorCode("{\"info\":\"ok\",\"error\":0}"));
		assertEquals(-10000, StringUtil.getErrorCode("{\"error\":-10000,\"info\":\"版本过低\"}"));
		// The error code may arrive as a string and is still returned as an int.
		assertEquals(134, StringUtil.getErrorCode("{\"error\":\"134\",\"msg\":\"x\"}"));
		// A reply without an error field yields -1, distinct from the success code 0.
		assertEquals(-1, StringUtil.getErrorCode("{\"info\":\"no code\"}"));
	}

	@Test
	public void errorInfoTakesInfoThenMessageThenErrorInfo() {
		assertEquals("密码错误", StringUtil.getErrorInfo("{\"error\":1,\"info\":\"密码错误\",\"message\":\"m\"}"));
		// An empty info is skipped, so message is used instead.
		assertEquals("m", StringUtil.getErrorInfo("{\"error\":1,\"info\":\"\",\"message\":\"m\"}"));
		assertEquals("e", StringUtil.getErrorInfo("{\"error\":1,\"errorInfo\":\"e\"}"));
		// Text that is not JSON yields an empty string rather than an exception.
		assertEquals("", StringUtil.getErrorInfo("not json"));
	}
}
