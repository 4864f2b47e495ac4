/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): calls target's public no-argument method
 * of the given name. The method is looked up by name among the target's public methods; when there
 * is none, nothing is called and an error is logged.
 */
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.nodes.CCNode;

import android.util.Log;

public class CCCallFunc extends CCInstantAction {
	final Object target;
	final String selector;

	protected CCCallFunc(Object target, String selector) {
		this.target = target;
		this.selector = selector;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	protected void execute(CCNode node) {
		call();
	}

	void call(Object... args) {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(selector) && m.getParameterTypes().length == args.length) {
				try {
					m.setAccessible(true);
					m.invoke(target, args);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				}
				return;
			}
		}
		Log.e("cocos2d", "no public method " + selector + " with " + args.length
				+ " parameter(s) in " + target.getClass().getName());
	}
}
