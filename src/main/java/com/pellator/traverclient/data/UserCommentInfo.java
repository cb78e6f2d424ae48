/*
 * Mutable holder for one user comment: member, merchant, score, time, status and text. It also
 * holds an optional short form, BriefComment with its IsBrief flag, and a list of reply strings.
 * Replys and ReplyCount are set separately, so nothing here keeps the count equal to the list
 * size.
 */
package com.pellator.traverclient.data;

import java.util.ArrayList;

public class UserCommentInfo {
	private String SeqId;
	private String MemberCode;
	private String MemberName;
	private String MerchantCode;
	private float Score;
	private String AppraiseTime;
	private String Comment;
	private int Status;
	/**
	 * 商户名称
	 */
	private String MerchantName;
	/**
	 * The setter stores the caller's list reference and the getter hands back that same reference,
	 * so changes made through either show up in both places.
	 */
	private ArrayList<String> Replys;
	/**
	 * ReplyCount starts at 0 and IsBrief at false even if their setters are never called.
	 */
	private int ReplyCount = 0;
	private String BriefComment;
	private boolean IsBrief = false;
	public void setIsBrief(boolean val){
		IsBrief = val;
	}
	public boolean getIsBrief(){
		return IsBrief;
	}
	public void setBriefComment(String val){
		BriefComment = val;
	}
	public String getBriefComment(){
		return BriefComment;
	}
	public UserCommentInfo(){
		
	}
	public void setReplys(ArrayList<String> val){
		Replys = val;
	}
	public ArrayList<String> getReplys(){
		return Replys;
		
	}
	/**
	 * These accessors read and write the Status field under the names setStatust and getStatust.
	 */
	public void setStatust(int val){
		Status = val;
	}
	public int getStatust(){
		return Status;
	}
	public void setReplyCount(int val){
		ReplyCount = val;
	}
	public int getReplyCount(){
		return ReplyCount;
	}
	public void setAppraiseTime(String val){
		AppraiseTime = val;
	}
	public String getAppraiseTime(){
		return AppraiseTime;
	}
	public void setScore(float val){
		Score = val;
	}
	public float getScore(){
		return Score;
	}
	public void setComment(String val){
		Comment = val;
	}
	public String getComment(){
		return Comment;
	}
	
	public void setMemberName(String val){
		MemberName = val;
	}
	public String getMemberName(){
		return MemberName;
	}
	
	public void setMemberCode(String val){
		MemberCode = val;
	}
	public String getMemberCode(){
		return MemberCode;
	}
	
	public void setMerchantCode(String val){
		MerchantCode = val;
	}
	public String getMerchantCode(){
		return MerchantCode;
	}
	
	public void setSeqId(String val){
		SeqId = val;
	}
	public String getSeqId(){
		return SeqId;
	}
	
	public void setMerchantName(String val){
		MerchantName = val;
	}
	public String getMerchantName(){
		return MerchantName;
	}
}
