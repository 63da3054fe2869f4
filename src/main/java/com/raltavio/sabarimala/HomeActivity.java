/*
 * Builds the home screen: a custom action-bar title with a gradient, a ten-item grid that opens
 * DetailActivity for the tapped position, two image links that open web pages, and popup menus for
 * language and app information. On creation it applies the saved language and copies a bundled map
 * archive to external storage, except on the one launch that follows a language pick. Until a
 * "done" flag is set, it also loads bundled JSON assets into the default shared preferences on a
 * background task. While the activity is resumed, a location listener runs and stores the first
 * fix it gets as JSON under "location"; pausing stops the listener and allows the next resume to
 * save again. Picking a language stores the choice, sets "langSelected" and relaunches the
 * activity with its own intent.
 */
package com.raltavio.sabarimala;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.raltavio.sabarimala.data.DataPreferences;
import com.raltavio.sabarimala.languages.MyApp;
import com.raltavio.sabarimala.location.FusedLocationListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class HomeActivity extends ActionBarActivity {

    GridView grid;
    private String[] gridTitles;
    private TypedArray gridIcons;

    private GridAdapter adapter;
    private ArrayList<GridItem> gridItems;
    private ImageView katalytiView, keralaView, langImg, menuImg;
    private FusedLocationListener locationListener;
    /**
     * Makes the location callback store only the first fix after each resume; onPause sets it back
     * to false so the next resume saves a fresh fix.
     */
    private boolean locationSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Paired with MyApp.activityDestroyed in onDestroy.
        MyApp.activityCreated();

        locationListener = new FusedLocationListener(getApplicationContext());
        locationListener.setOnFusedLocationListener(new FusedLocationListener.OnFusedLocationListener() {
            @Override
            public void onReceiveLocation(Location location) {
                if (!locationSaved) {
                    Gson gson = new Gson();
                    // Gson serializes the Location's fields reflectively, and the JSON text is
                    // kept under the "location" key in default shared preferences.
                    String locationJson = gson.toJson(location);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("location", locationJson).commit();
                    locationSaved = true;
                }
            }
        });

        // activity_title is looked up below before setContentView runs, so it comes from this
        // custom action-bar layout and not from activity_home.
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        String fontPath = "fonts/prakrta_.ttf";

        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        TextView txtTitle = (TextView) findViewById(R.id.activity_title);
        txtTitle.setTypeface(tf);

        // Vertical gradient from y=0 to y=100 pixels; CLAMP keeps the end colour past 100 px, so
        // only the top 100 px of the title text blends from the first colour to the second.
        Shader myShader = new LinearGradient(0, 0, 0, 100, Color.parseColor("#d6ac1c"), Color.parseColor("#ae8b0d"), Shader.TileMode.CLAMP);
        txtTitle.getPaint().setShader(myShader);

        // Runs before the grid resources are read below, so the titles resolve in the saved
        // language; falls back to "en" when nothing is saved. setLanguage also writes the code
        // back to "myLang".
        setLanguage(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("myLang", "en"));
        // langSelected is true only on the launch that langShow starts after a pick. That launch
        // clears the flag instead of copying the map, and every other creation copies it again.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("langSelected", false)) {
            copyAssets();
        } else {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                    putBoolean("langSelected", false).commit();
        }
        // The background load repeats on each creation until CopyData records success in "done".
        // It runs asynchronously, so the grid is built without waiting for it.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("done", false)) {
            new CopyData().execute();
        }

        gridTitles=getResources().getStringArray(R.array.grid_items_english);
        gridIcons = getResources().obtainTypedArray(R.array.grid_images);

        setContentView(R.layout.activity_home);

        grid = (GridView) findViewById(R.id.gridView1);

        gridItems = new ArrayList<GridItem>();

        // Fixed count of ten: the title array must hold at least ten entries or indexing throws,
        // and any entries past the tenth are ignored.
        for (int i = 0; i < 10; i++) {

            gridItems.add(new GridItem(gridTitles[i], gridIcons.getResourceId(i, -1)));
        }
        // Freed once the ten resource ids have been read; the TypedArray must not be read after
        // this.
        gridIcons.recycle();

        adapter = new GridAdapter(this, gridItems, grid);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // DetailActivity receives both the title at this position, already in the current
                // language, and the position itself under "fragment key".
                Intent i = new Intent(HomeActivity.this, DetailActivity.class);
                i.putExtra("title", gridTitles[position]);
                i.putExtra("fragment key", position);
                startActivity(i);

            }


        });

        katalytiView = (ImageView) findViewById(R.id.iView1);

        katalytiView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                String url = "http://www.developer-site.example";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        keralaView = (ImageView) findViewById(R.id.iView2);


        keralaView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                String url = "http://www.keralamvd.gov.in";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no app can handle the URL, startActivity throws; the exception is caught and
                // logged, so the tap does nothing.
                try {
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        langImg = (ImageView) findViewById(R.id.lang_image);
        langImg.setVisibility(View.VISIBLE);
        langImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                langShow();
            }
        });

        menuImg = (ImageView) findViewById(R.id.home_activity_menu);
        menuImg.setVisibility(View.VISIBLE);
        menuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });


    }


    @Override
    public void onResume() {
        // Location updates run only between resume and pause.
        locationListener.start();
        super.onResume();

    }

    @Override
    public void onPause() {
        locationListener.stop();
        // Allows the next resume to save a fresh location.
        this.locationSaved = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with MyApp.activityCreated in onCreate.
        MyApp.activityDestroyed();
    }

    /**
     * copies the offline map file to external storage (osmdroid folder)
     *
     * @return: true if copied successfully and false otherwise
     */

    private boolean copyAssets() {
        // Set to true only after the open, the copy and the closes have all succeeded.
        boolean copystatus=false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open("mymap.zip");

            // The target is osmdroid/mymap.zip under the external storage root; FileOutputStream
            // overwrites any file already there.
            File dir = new File(Environment.getExternalStorageDirectory(), "osmdroid");
            if (!dir.exists()) {
                // The result of mkdirs is not checked; if the directory is still missing, opening
                // the output stream throws and the method returns false.
                dir.mkdirs();

            }

            File fileZip = new File(dir, "mymap.zip");
            out = new FileOutputStream(fileZip);

            copyFile(in, out);

            in.close();
            out.flush();
            out.close();
            copystatus=true;

        } catch (IOException e) {

            e.printStackTrace();
        }catch (Exception e){

        } finally {
            // Closes what a failure left open; closing a closed stream does nothing.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
        return copystatus;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are written,
     * so a final short read of, for example, 300 bytes writes 300 bytes with no stale data from
     * the buffer. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Lines are joined without separators. On a read error it returns whatever was read so far,
     * possibly an empty string.
     */
    public String loadJSONFromAsset(String assetPath) {
        StringBuffer builder=new StringBuffer();
        BufferedReader reader=null;

        try {
            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            reader=new BufferedReader(new InputStreamReader(getAssets().open(assetPath)));
            String line;

            while ((line=reader.readLine())!=null){
                builder.append(line);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if (reader!=null){
                try {
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    /**
     * Loads six bundled JSON assets into preferences off the main thread, then records the outcome
     * in "done" on the main thread, which onCreate checks.
     */
    public class CopyData extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays "failed" only if a commit or preference call throws. Earlier keys that were
            // already committed stay written. A missing asset does not fail the task:
            // loadJSONFromAsset logs the error and returns what it read, so an empty string is
            // stored and the result still becomes "success".
            String result = "failed";
            try {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(DataPreferences.KEY_BUS, loadJSONFromAsset("jsons/bus.json")).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(DataPreferences.KEY_ROUTEPOINT1, loadJSONFromAsset("jsons/route1.json")).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(DataPreferences.KEY_ROUTEPOINT2, loadJSONFromAsset("jsons/route2.json")).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(DataPreferences.KEY_ROUTEPOINT3, loadJSONFromAsset("jsons/route3.json")).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(DataPreferences.KEY_TRAIN, loadJSONFromAsset("jsons/train.json")).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(DataPreferences.KEY_EMERGENCY, loadJSONFromAsset("jsons/emergency.json")).commit();

                result = "success";

            } catch (Exception ex) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any result other than "success" writes done=false, so the load runs again on the
            // next creation.
            if (result.equalsIgnoreCase("success")) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("done", true).commit();

            } else {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("done", false).commit();
            }
        }
    }

    /*
     * dialog for internet connection
     */

    private void showError() {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);

        errorDialog.setTitle(getResources().getString(R.string.dialogInternetTitle));
        errorDialog.setMessage(getResources().getString(R.string.dialogInternetMsg));

        errorDialog.setIcon(R.drawable.ic_launcher);

        errorDialog.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Pressing OK disables the grid, so taps no longer open detail screens.
                grid.setEnabled(false);
            }
        });

        AlertDialog errorAlert = errorDialog.create();
        errorAlert.show();
    }

    /*
     * asks the user to enable location and opens the location settings
     *
     * */
    private void gpsShow(){

        // The dialog cannot be cancelled, so OK is the only way out, and OK opens the system
        // location settings.
        AlertDialog.Builder errorDialogGps = new AlertDialog.Builder(this);

        errorDialogGps.setTitle("Location not found");
        errorDialogGps.setMessage("Please enable your location");

        errorDialogGps.setIcon(R.drawable.ic_launcher);

        errorDialogGps.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
            }
        });

        AlertDialog errorAlert = errorDialogGps.create();
        errorAlert.show();

    }

    @Override
    protected void onStop() {
        // Ends the analytics session started in onStart.
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Starts the analytics session for this activity; it is closed in onStop.
        EasyTracker.getInstance(this).activityStart(this);
        super.onStart();
    }


    /**
     * Broadcasts the launcher's install-shortcut action with a shortcut that starts SplashActivity
     * with ACTION_MAIN, using the app name and launcher icon.
     */
    private void addShortcut(){
        Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.ic_launcher));
        addIntent.putExtra("duplicate", false); //may it's already there so don't duplicate
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    private void langShow() {
        PopupMenu popup = new PopupMenu(HomeActivity.this, langImg);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Matches on the item's displayed title, so these cases work only while the popup
                // titles are exactly these strings. Any other title leaves the language unchanged
                // but still relaunches the screen.
                switch (item.getTitle().toString()) {
                    case "English":
                        setLanguage("en");
                        break;
                    case "Tamil":
                        setLanguage("tm");
                        break;
                    case "Hindi":
                        setLanguage("hn");
                        break;
                    case "Telugu":
                        setLanguage("zz");
                        break;
                    case "Kannada":
                        setLanguage("kn");
                        break;
                    case "Malayalam":
                        setLanguage("ml");
                        break;
                    default:
                        break;
                }



                // Tells the relaunched onCreate to skip the map copy once.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                        putBoolean("langSelected", true).commit();
                // Finishing and then starting the same intent rebuilds the screen, so its
                // resources are read in the new locale.
                Intent intent = getIntent();
                HomeActivity.this.finish();
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Sets the JVM default locale and updates the base context's resources with a fresh
     * Configuration that holds only this locale. It then saves the code to "myLang" so onCreate
     * can apply it again. If any step throws, the error is logged and later steps, including the
     * save, are skipped.
     */
    private void setLanguage(String language) {
        try {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString("myLang", language).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans the running services for the Updater class by its full name; returns false when no
     * service matches or when the lookup throws.
     */
    private boolean isMyServiceRunning() {
        boolean running = false;
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.raltavio.sabarimala.data.Updater".equals(service.service.getClassName())) {
                    running = true;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return running;
    }

    private void showMenu() {
        PopupMenu popup = new PopupMenu(HomeActivity.this, menuImg);
        popup.getMenuInflater().inflate(R.menu.home, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The feedback address comes from the feedback string resource and is used only by
                // the contact item.
                final String email = getResources().getString(R.string.feedback);
                String[] recipients={email};
                switch (item.getItemId()){
                    case R.id.terms:
                        String termsUrl = "http://temple-info.example/termandconditions.php";
                        Intent termsBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
                        startActivity(termsBrowserIntent);
                        break;

                    case R.id.contact:

                        try {
                            // message/rfc822 limits the chooser to apps that handle email; if
                            // launching throws, a toast is shown instead.
                            Intent emailIntent=new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Pilgrim Guide android app");
                            startActivity(Intent.createChooser(emailIntent, "Choose an email client from..."));

                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "There is no email client installed.",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.disclaimer:
                        String disclaimerUrl = "http://temple-info.example/disclaimer.php";
                        Intent disclaimerBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(disclaimerUrl));
                        startActivity(disclaimerBrowserIntent);
                        break;
                    case R.id.about:
                        startActivity(new Intent(getApplicationContext(), AboutApp.class));
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        popup.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Menu and Back are consumed here and the method returns true. Menu opens the same popup
        // as the action-bar icon, and Back finishes the activity directly. Any other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
