/*
 * Shadow that makes ZoomButtonsController's two enable setters do nothing; everything else comes
 * unchanged from ShadowZoomButtonsController.
 */
package com.raltavio.sabarimala.shadows;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Host gap: Robolectric's ZoomButtonsController leaves its controls null, so osmdroid's
 * MapView.setTileSource fails in these two calls. They do nothing here.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomControls extends ShadowZoomButtonsController {

	/**
	 * The flag is dropped, so the zoom buttons' enabled state never changes through these calls.
	 */
	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}
}
