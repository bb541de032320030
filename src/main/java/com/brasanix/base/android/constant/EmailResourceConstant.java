package com.brasanix.base.android.constant;

import java.util.ArrayList;

/**
 * The mail domains offered under the e-mail boxes of the login and register screens.
 */
public class EmailResourceConstant {

	private static EmailResourceConstant emailResourceConstant;

	private static final String[] EMAIL_DOMAINS = { "qq.com", "163.com", "126.com", "sina.com",
			"sohu.com", "yahoo.com", "gmail.com", "hotmail.com" };

	private EmailResourceConstant() {
	}

	public static EmailResourceConstant getResourceConstant() {
		if (emailResourceConstant == null) {
			emailResourceConstant = new EmailResourceConstant();
		}
		return emailResourceConstant;
	}

	/**
	 * Completes what was typed into whole addresses: the part before "@" with each domain that
	 * begins with what follows "@" (every domain while no "@" has been typed).
	 */
	public ArrayList<String> convertEmail(String email) {
		ArrayList<String> emails = new ArrayList<String>();
		if (email == null) {
			return emails;
		}
		int at = email.indexOf('@');
		String name = at < 0 ? email : email.substring(0, at);
		String domain = at < 0 ? "" : email.substring(at + 1);
		for (String emailDomain : EMAIL_DOMAINS) {
			if (emailDomain.startsWith(domain)) {
				emails.add(name + "@" + emailDomain);
			}
		}
		return emails;
	}
}
