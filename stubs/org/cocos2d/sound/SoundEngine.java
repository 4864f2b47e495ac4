/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): the engine's sound player. The game plays
 * its sounds through its own SoundManager and loads none here, so there is nothing to play or
 * release; it keeps whether sound is paused.
 */
package org.cocos2d.sound;

public class SoundEngine {
	private static SoundEngine shared;
	private volatile boolean paused;

	public static synchronized SoundEngine sharedEngine() {
		if (shared == null) {
			shared = new SoundEngine();
		}
		return shared;
	}

	public static synchronized void purgeSharedEngine() {
		shared = null;
	}

	public void pauseSound() {
		paused = true;
	}

	public void resumeSound() {
		paused = false;
	}

	public void realesAllSounds() {
	}

	public void realesAllEffects() {
	}
}
