/*
 * Groups string constants for a playback error and for the states a video can have in the mobile
 * list. The class has no fields or methods beyond these values, so callers compare received status
 * strings against them directly.
 */
package com.jalvodex.chapp.entity;

public class ErrorData {
	// 영상 재생 에러
	public static final String ERROR_PLAY = "ERROR_PLAY";
	
	// 모바일 리스트 영상 공개 상태 
	public static final String MSTATUS_ENCODING = "ENCODING";
	public static final String MSTATUS_SERVICE = "SERVICE";
	public static final String MSTATUS_ENABLE_ENCODING_VIDEO = "ENABLE_ENCODING_VIDEO";
	public static final String MSTATUS_INTERRUPT = "INTERRUPT";
	public static final String MSTATUS_EMPTY_MOBILE_VIDEO = "EMPTY_MOBILE_VIDEO ";
	public static final String MSTATUS_NOENCODE = "NOENCODE";
	public static final String MSTATUS_NONE = "NONE";
	public static final String MSTATUS_REQUEST_ENCODING_VIDEO = "REQUEST_ENCODING_VIDEO";
	
	/**
	 * These four states sit apart from the encoding-related group above; VideoData declares the
	 * same status names with the same strings.
	 */
	public static final String MSTATUS_SUBSCRIBE_ONLY = "SUBSCRIBE_ONLY";
	public static final String MSTATUS_PRIVATE = "PRIVATE";
	public static final String MSTATUS_ADULT = "ADULT";
	public static final String MSTATUS_DELETED = "DELETED";
	
}
