/*
 * Works in two steps: it loads the asset font, then writes it by reflection into the named static
 * field of Typeface.
 */
package com.raltavio.sabarimala.languages;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default typefaces (DEFAULT, SANS_SERIF, SERIF, MONOSPACE)
 * with a font from the assets, so views that use that default draw with the asset font.
 */
public class TypefaceUtil {

	public static void overrideFont(Context context, String defaultFontNameToOverride,
			String customFontFileNameInAssets) throws Exception {
		Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(),
				customFontFileNameInAssets);
		// The name must match a field declared in Typeface, such as "SERIF"; any other name throws
		// NoSuchFieldException out of this method.
		Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
		defaultFontTypefaceField.setAccessible(true);
		// The target is null because the field is static; every later read of that field gets the
		// asset font.
		defaultFontTypefaceField.set(null, customFontTypeface);
	}
}
