/*
 * Holds one merchant notice as a plain mutable bean: merchant and notice codes, full and brief
 * text, a status, a publish time kept as a string and a validity date kept as a long. It has only
 * getters and setters, with no logic tying the fields together.
 */
package com.pellator.traverclient.data;

public class MerchantNotice {
		private String MerchantCode;
		private String Notice;
		private String NoticeCode;
		private int Status;
		private String PublisTime;
		private long ValidDate;
		private String BriefNotice;
		/**
		 * Defaults to false. Nothing in this class reads it to choose between Notice and
		 * BriefNotice, so any caller that shows a notice makes that choice itself.
		 */
		private boolean IsBrief = false;
		
		public int getStatus() {
			return Status;
		}
		public void setStatus(int val) {
			Status = val;
		}
		public String getPublisTime() {
			return PublisTime;
		}
		public void setPublisTime(String val) {
			PublisTime = val;
		}
		public long getValidDate() {
			return ValidDate;
		}
		public void setValidDate(long val) {
			ValidDate = val;
		}
		public String getNotice() {
			return Notice;
		}
		public void setNotice(String val) {
			Notice = val;
		}
		public String getMerchantCode() {
			return MerchantCode;
		}
		public void setMerchantCode(String val) {
			MerchantCode = val;
		}
		public String getNoticeCode() {
			return NoticeCode;
		}
		public void setNoticeCode(String val) {
			NoticeCode = val;
		}
		public void setBriefNotice(String val) {
			this.BriefNotice = val;
		}
		public String getBriefNotice() {
			return BriefNotice;
		}
		
		/**
		 * 是否是 显示简短形式
		 * @param val
		 */
		public void setIsBrief(boolean val) {
			IsBrief = val;
		}
		public boolean getIsBrief() {
			return IsBrief;
		}
}
