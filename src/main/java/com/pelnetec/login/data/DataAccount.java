/*
 * Holds one account's platform ID, type, ID, password, access key and social UID as strings, with
 * plain getters and setters and no checks.
 */
package com.pelnetec.login.data;

public class DataAccount {
	private String accountPlatFormID;
	private String accountType;
	private String accountID;
	private String accountPwd;
	private String accountAccessKey;
	private String accountSocialUID;

	public String getAccountAccessKey() {
		return accountAccessKey;
	}

	public String getAccountID() {
		return accountID;
	}

	public String getAccountPlatFormID() {
		return accountPlatFormID;
	}

	public String getAccountPwd() {
		return accountPwd;
	}

	public String getAccountSocialUID() {
		return accountSocialUID;
	}

	public String getAccountType() {
		return accountType;
	}

	/**
	 * Setters store the value as passed, null included, and getters return null for fields never
	 * set.
	 */
	public void setAccountAccessKey(String oOrg) {
		accountAccessKey = oOrg;
	}

	public void setAccountID(String oOrg) {
		accountID = oOrg;
	}

	public void setAccountPlatFormID(String oOrg) {
		accountPlatFormID = oOrg;
	}

	public void setAccountPwd(String oOrg) {
		accountPwd = oOrg;
	}

	public void setAccountSocialUID(String oOrg) {
		accountSocialUID = oOrg;
	}

	public void setAccountType(String oOrg) {
		accountType = oOrg;
	}
}
