package net.talveren.android.pf.greeapp57501;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * Particle emitter set up from a particle plist in the assets (duration, maxParticles,
 * particleLifespan). While emitting it gives out maxParticles / particleLifespan particles a second,
 * at most maxParticles alive, each living particleLifespan seconds; after duration seconds it stops
 * by itself (-1 = until stopSystem). It emits from creation on, and stays in its parent until
 * removed, so one system can be reset again and again.
 */
public class PGFC2DParticleSystem extends CCNode {
	String _plist;
	float _duration = -1;
	float _lifespan = 1;
	int _maxParticles = 50;
	boolean _active = true;
	float _elapsed;
	float _emitCounter;
	// 生きている粒の残り寿命
	float _life[];
	int _particleCount;

	public PGFC2DParticleSystem(String plistAssetPath) {
		_plist = plistAssetPath;
		String text = readAsset(plistAssetPath);
		if (text != null) {
			_duration = readValue(text, "duration", _duration);
			_lifespan = readValue(text, "particleLifespan", _lifespan);
			// A negative count in the file becomes 0, and the system then never emits.
			_maxParticles = Math.max(0, (int) readValue(text, "maxParticles", _maxParticles));
		}
		// The array has a fixed size: the live count never goes past maxParticles, so slots are
		// reused.
		_life = new float[_maxParticles];
		scheduleUpdate();
	}

	// 放出を止める（生きている粒は寿命まで残る）
	public synchronized void stopSystem() {
		_active = false;
	}

	// 最初から放出し直す
	public synchronized void resetSystem() {
		_particleCount = 0;
		_elapsed = 0;
		_emitCounter = 0;
		_active = true;
	}

	public synchronized void update(float dt) {
		for (int i = 0; i < _particleCount;) {
			_life[i] -= dt;
			if (_life[i] <= 0) {
				// Removal swaps in the last particle, and i stays put so that one is checked as
				// well. Particle order is not kept.
				_life[i] = _life[--_particleCount];
			} else {
				i++;
			}
		}
		if (!_active) {
			return;
		}
		_elapsed += dt;
		// A lifespan of 0 or less emits nothing and keeps the rate from dividing by it.
		if (_lifespan > 0) {
			// For example, 50 particles over a 1 s lifespan at dt 0.016 adds 0.8 to the counter,
			// so about one particle comes out per frame.
			_emitCounter += dt * _maxParticles / _lifespan;
			while (_emitCounter >= 1 && _particleCount < _maxParticles) {
				_life[_particleCount++] = _lifespan;
				_emitCounter -= 1;
			}
			// When full, the leftover count is dropped, so freed slots do not all refill in one
			// burst.
			if (_particleCount >= _maxParticles) {
				_emitCounter = 0;
			}
		}
		// A negative duration never stops the system. The check runs after this frame's emission,
		// so the last frame still emits.
		if (_duration >= 0 && _elapsed >= _duration) {
			_active = false;
		}
	}

	static String readAsset(String path) {
		Activity app = CCDirector.sharedDirector().getActivity();
		if (app == null) {
			return null;
		}
		try {
			InputStream is = app.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buf[] = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	// <key>key</key><real>値</real>（または integer）を読む
	static float readValue(String text, String key, float def) {
		// The first entry with this key wins. A missing entry or an unparsable value gives def.
		Matcher m = Pattern.compile("<key>" + key + "</key>\\s*<(?:real|integer)>([^<]*)<").matcher(text);
		if (m.find()) {
			try {
				return Float.parseFloat(m.group(1).trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}
}
