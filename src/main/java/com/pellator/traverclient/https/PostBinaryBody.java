/*
 * Builds a multipart/form-data body in memory from fields added in order. putParameter appends to
 * three parallel lists that getPackageData walks by index: string fields are written as text, and
 * image fields are rescaled and JPEG-encoded by ImageUtil using mRequestSize and mQuality. Every
 * body then ends with two fixed fields, x and y, and the closing boundary. The sender must declare
 * the same getBoundary value in the request's Content-Type header, or the server cannot split the
 * parts.
 */
package com.pellator.traverclient.https;

import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 *	带有图像或文件上传的 post 包
 */
public class PostBinaryBody {
	/**
	 * putParameter keeps these three lists the same length; index n in each describes one field.
	 */
	private ArrayList<String> m_parameters = new ArrayList<String>();
	private ArrayList<String> m_values = new ArrayList<String>();
	private ArrayList<ParaType> m_types = new ArrayList<ParaType>();
	
	// 请求类型
	public enum ParaType {
		STRING, IMAGE
	};
	
	private String charset;
	
	String UserAgent;
	private int mRequestSize = 600;// 图像的长边的像素尺寸
	private int mQuality = 90;// 图像的压缩比例
	
	public PostBinaryBody(String charset){
		this.charset = charset;
	}
	
	public String getCharset(){
		// A null or empty charset falls back to utf-8 for every text part.
		return StringUtil.isEmpty(charset)?"utf-8":charset;
	}
	
	public static String  getBoundary() {
		return "----WebKitFormBoundaryUV9g2RrvJU9EffGO";
	}
	
	public void putParameter(String name, String val, ParaType type) {
		m_parameters.add(name);
		m_values.add(val);
		m_types.add(type);
	}
	
	public void setUserAgent(String val){
		this.UserAgent = val;
	}
	
	public String getUserAgent(){
		return this.UserAgent;
	}
	
	public byte[] getPackageData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// Each part writes its own trailing delimiter, so only the first delimiter is written
		// before the loop.
		String strSpliter = "--" + getBoundary();
		String strLineEnd = "\r\n";
		
		String strHead = strSpliter + strLineEnd;
		
		int size = m_parameters.size();
		
		long ctm = System.currentTimeMillis();
		try {
			strHead = strSpliter + strLineEnd;
			out.write(strHead.getBytes(this.getCharset()));

			String strTemp;
			for (int n = 0; n < size; n++) {
				String skey = m_parameters.get(n);
				String val = m_values.get(n);
				ParaType type = m_types.get(n);
				strHead = "";
				
				strTemp = "";
				if (type == ParaType.STRING) {
					strTemp = "Content-Disposition: form-data; name=\"" + skey
							+ "\"";
					strTemp += strLineEnd + strLineEnd;
					strTemp += val + strLineEnd;
					strTemp += strSpliter + strLineEnd;

					out.write(strTemp.getBytes(this.getCharset()));
				}
				else if (type == ParaType.IMAGE) {
					String filename = val;
					File f = new File(filename);
					// A key equal to the text "null", or a file that does not exist, yields an
					// empty octet-stream part with filename "", so the field is still sent.
					if (skey.equals("null") || !f.exists()) {
						strHead = "Content-Disposition: form-data; name=\""
								+ skey + "\"; filename=\"\"";
						strHead += strLineEnd;
						strHead += "Content-Type: application/octet-stream" + strLineEnd + strLineEnd;
						out.write(strHead.getBytes(this.getCharset()));
						
						String strEnd = strLineEnd + strSpliter + strLineEnd;
						out.write(strEnd.getBytes(this.getCharset()));
						continue;
					}

					byte[] data = ImageUtil.getScaleImageJpegData(filename, mRequestSize, mQuality);
					
					// The name uses the last seven digits of the timestamp plus n plus 1: if ctm
					// ends in 1234567 and n is 2, the sum ends in 1234570, giving IM1234570.jpg.
					// Adding n keeps the names distinct within one body.
					String strFileName = "" + (ctm + n + 1);
					strFileName = "IM"
							+ strFileName.substring(strFileName.length() - 7,
									strFileName.length()) + ".jpg";
					strFileName = "Content-Disposition: form-data; name=\""
							+ skey + "\"; filename=\"" + strFileName + "\"";
					strHead = strFileName;
					strHead += strLineEnd;
					strHead += "Content-Type: image/jpeg";
					strHead += strLineEnd + strLineEnd;

					out.write(strHead.getBytes(this.getCharset()));
					
					out.write(data);
					
					String strEnd = strLineEnd + strSpliter + strLineEnd;
					out.write(strEnd.getBytes(this.getCharset()));
				}
			}

			
			strTemp = "Content-Disposition: form-data; name=\"x\"";
			strTemp += strLineEnd+strLineEnd;
			strTemp += "48" + strLineEnd;
			strTemp += strSpliter + strLineEnd;
			
			out.write(strTemp.getBytes(this.getCharset()));

			
			strTemp = "Content-Disposition: form-data; name=\"y\"";
			strTemp += strLineEnd + strLineEnd;
			strTemp += "21" + strLineEnd;
			// The last field's delimiter ends in "--", which marks the end of the multipart body.
			strTemp += strSpliter + "--" + strLineEnd;
			
			out.write(strTemp.getBytes(this.getCharset()));
			
			out.close();
		} catch (IOException e) {
		}
		return out.toByteArray();
	}
	
	/**
	 * 需要传送的图像的尺寸
	 * @param requestSize	长边的像素尺寸
	 */
	public void setRequestSize(int requestSize){
		// Values outside 100 to 10000 are ignored and the previous size is kept, 600 by default.
		if (requestSize>=100 && requestSize<=10000) this.mRequestSize = requestSize;
	}
	
	/**
	 * 压缩的比例
	 * @param quality 比例
	 */
	public void setQuality(int quality){
		// Values outside 0 to 100 are ignored and the previous quality is kept, 90 by default.
		if (quality>=0 && quality<=100) this.mQuality = quality;
	}
}
