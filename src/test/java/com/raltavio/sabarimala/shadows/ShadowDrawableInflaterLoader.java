/*
 * Robolectric shadow that runs DrawableInflater's real constructor with the caller's Resources,
 * but always with the class loader that loaded DrawableInflater itself.
 */
package com.raltavio.sabarimala.shadows;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host gap: appcompat's TintResources uses the old Resources constructor, whose class loader is
 * the JVM's, so framework drawables inflate as foreign classes. The inflater gets the loader of
 * the framework classes instead.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflaterLoader {

	@RealObject
	DrawableInflater realInflater;

	@Implementation
	protected void __constructor__(Resources res, ClassLoader classLoader) {
		// Without this call the real constructor body would be replaced by this method, and the
		// inflater's fields would stay unset.
		Shadow.invokeConstructor(DrawableInflater.class, realInflater,
				ClassParameter.from(Resources.class, res),
				ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
	}
}
