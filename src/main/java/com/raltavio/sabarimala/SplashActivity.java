/*
 * Full-screen splash that fills a progress bar from a background thread and then opens
 * HomeActivity. The thread adds 4 every 100 ms and posts each value to the UI thread through
 * handler, so 25 steps reach 100 in about 2.5 seconds. The destroyed flag, set in onDestroy, keeps
 * a thread that outlives its activity from launching home. Back is ignored, and two images open
 * web pages in a browser.
 */
package com.raltavio.sabarimala;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class SplashActivity extends ActionBarActivity {
	private ProgressBar bar;
	private int progressStatus = 0;
	Handler handler = new Handler();
	ImageView katalytiView;
	ImageView keralaView;
	// Set when this splash is gone; a recreated one runs its own timer.
	private volatile boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		// Set custom font - prakta
		String fontPath = "fonts/prakrta_.ttf";

		// Loading Fonts
		Typeface.createFromAsset(getAssets(), fontPath);
		bar = (ProgressBar) findViewById(R.id.progress_splash);

		katalytiView = (ImageView) findViewById(R.id.iView1);
		katalytiView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.appmaker.example"));
					startActivity(browserIntent);
			}

		});

		keralaView = (ImageView) findViewById(R.id.iView2);
		keralaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.keralamvd.gov.in"));
				startActivity(browserIntent);
			}

		});

		// progress

		new Thread(new Runnable() {
			public void run() {

				while (progressStatus < 100) {
					// The step of 4 divides 100 exactly, so the loop stops at exactly 100 and the
					// == 100 check below holds. A step that does not divide 100 would overshoot it
					// and skip the launch.
					progressStatus += 4;
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Reads the shared field when the runnable runs, not when it was
							// posted, so the bar may jump to a later value.
							bar.setProgress(progressStatus);

						}
					});
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interruption is only printed, and the loop carries on.
						e.printStackTrace();
					}
				}

				// destroyed is volatile, so this worker thread sees the write made on the UI
				// thread in onDestroy.
				if (progressStatus == 100 && !destroyed) {
					Intent i = new Intent(SplashActivity.this,
							HomeActivity.class);
					// finish then removes the splash, so pressing back on the home screen does not
					// return here.
					startActivity(i);
					// close this activity
					finish();
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}
}
