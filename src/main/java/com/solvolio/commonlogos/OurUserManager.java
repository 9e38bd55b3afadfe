package com.solvolio.commonlogos;

import com.lansavio.account.OurAccountManager;

/**
 * The signed-in user's details.
 */
public final class OurUserManager
{
	private static final OurUserManager s_instance = new OurUserManager();

	private OurUserManager()
	{
	}

	public static OurUserManager getInstance()
	{
		return s_instance;
	}

	/**
	 * The signed-in user's e-mail address, or null when no one is signed in.
	 */
	public String getUserEmail()
	{
		OurAccountManager accountManager = OurAccountManager.getInstance();
		return accountManager.isAuthenticated() ? accountManager.getEmail() : null;
	}
}
