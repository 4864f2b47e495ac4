/*
 * Stand-in for the platform SDK's sign-in tokens (Authorizer): the tokens of the local user
 * that GreePlatform signed in (the stand-in's own settings below), none before.
 */
package net.talveren.asdk.api.auth;

import net.talveren.asdk.api.GreePlatform;

public class Authorizer {

	private static final String OAUTH_TOKEN = "at-57501001";
	private static final String OAUTH_TOKEN_SECRET = "ats-57501001";

	public static String getOAuthAccessToken() {
		return GreePlatform.getLocalUser() == null ? null : OAUTH_TOKEN;
	}

	public static String getOAuthAccessTokenSecret() {
		return GreePlatform.getLocalUser() == null ? null : OAUTH_TOKEN_SECRET;
	}
}
