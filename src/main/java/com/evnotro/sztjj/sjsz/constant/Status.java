package com.evnotro.sztjj.sjsz.constant;

/**
 * 
 * 状态：正常、异常
 */
public enum Status {
	/**
	 * The value is the stored status: 1 for normal, 2 for failure.
	 */
	Normal(1),Abnormal(2);
	private int status;
	private Status(int status){
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	
	
}
