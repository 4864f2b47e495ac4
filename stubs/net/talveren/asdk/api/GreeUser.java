/*
 * Stand-in for the platform SDK's user (GreeUser): the signed-in local user's id.
 */
package net.talveren.asdk.api;

public class GreeUser {

	private final String id;

	GreeUser(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
