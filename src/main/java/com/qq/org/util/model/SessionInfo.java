/*
 * Holds a session id together with rt, both null until set; unlike the Serializable models, it
 * cannot go through Java serialization.
 */
package com.qq.org.util.model;

/**
 * 
 * sessionId实体类
 * 
 */
public class SessionInfo {
	private String sessionId;

	private String rt;

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
