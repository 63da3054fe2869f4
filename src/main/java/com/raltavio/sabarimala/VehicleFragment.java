/*
 * Sends a vehicle breakdown report with the user's phone number, vehicle number, model, a comment
 * and the last saved coordinates. onCreate reads the location from shared preferences and the
 * phone number from the telephony service. Either alert button then sends the report: as an HTTP
 * POST through SentAlert when a network is available, otherwise as an SMS to a support number
 * through sendSMS. When no phone number is known, showNumberAlert first asks for a 10-digit one,
 * and the message uses that input instead. Both paths disable the alert buttons while sending and
 * re-enable them on failure; success shows a dialog that closes the host activity.
 */
package com.raltavio.sabarimala;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raltavio.sabarimala.data.DataPreferences;
import com.raltavio.sabarimala.data.JsonParser;
import com.raltavio.sabarimala.data.StatusChecker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment: Allows user to send vehicle break down alarm.
 */
public class VehicleFragment extends Fragment implements View.OnClickListener {

    /**
     * Both stay "" when no location could be read, so the report then carries empty coordinates.
     */
    private String lat = "", lng = "";
    private Location mLocation = null;
    Button mAlert1, mAlert2;
    TextView mAddmore;
    /**
     * input is set only by showNumberAlert, yet both message builders read it whenever phNo is
     * empty, so that dialog must have been shown first.
     */
    EditText mVehicleno, mVehicleModel, mComment, input;
    LinearLayout mMoreDetails;
    RelativeLayout mInitDetails;
    /**
     * message is rebuilt before each send; an empty phNo means the number comes from input.
     */
    private String message = "", phNo = "";

    /**
     * Held in fields so onDestroy can unregister whichever receivers are still registered.
     */
    BroadcastReceiver smsSentReceiver, smsDeliveredReceiver;

    public VehicleFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Gson gson = new Gson();
            // The location is stored as Gson JSON under "location". Any failure here, such as a
            // missing value, a parse error or no telephony service, lands in the catch, which
            // clears all three values.
            String location = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("location", "");
            mLocation = gson.fromJson(location, Location.class);
            lat = Double.toString(mLocation.getLatitude());
            lng = Double.toString(mLocation.getLongitude());
            TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number can give null or an empty string; onClick treats both as an unknown
            // number.
            phNo = tMgr.getLine1Number();
        } catch(Exception x) {
            x.printStackTrace();
            phNo = ""; lat = ""; lng = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_vehicle, container, false);

        mMoreDetails = (LinearLayout) rootView.findViewById(R.id.detailedLayout);
        mInitDetails = (RelativeLayout) rootView.findViewById(R.id.initLayout);
        mAlert1 = (Button) rootView.findViewById(R.id.alertText1);
        mAlert2 = (Button) rootView.findViewById(R.id.alertText2);
        mAddmore = (TextView) rootView.findViewById(R.id.tAddMoreDetails);
        mVehicleno = (EditText) rootView.findViewById(R.id.eVehicleNo);
        mVehicleModel = (EditText) rootView.findViewById(R.id.eVehicleModel);
        mComment = (EditText) rootView.findViewById(R.id.eComment);

        // The fragment itself handles all three clicks in onClick.
        mAlert1.setOnClickListener(this);
        mAlert2.setOnClickListener(this);
        mAddmore.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The two alert branches are identical except for which button they disable.
        switch (v.getId()) {
            case R.id.alertText1:
                try {
                    // With no known number, the user is asked first; showNumberAlert starts the
                    // send itself once a valid number is entered.
                    if(phNo == null || phNo.equals("")) {
                        phNo = "";
                        showNumberAlert();
                    } else {
                        // Disabling the button stops duplicate reports; only the failure paths
                        // enable it again.
                        mAlert1.setEnabled(false);
                        StatusChecker st = new StatusChecker(getActivity());
                        // Network availability decides the channel: HTTP when online, SMS
                        // otherwise.
                        if (st.isNetworkAvailable()) {
                            new SentAlert().execute();
                        } else {
                            sendSMS();
                        }
                    }
                } catch(Exception x) {
                    x.printStackTrace();
                    Toast.makeText(getActivity(), "Something happend in your phone!", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tAddMoreDetails:
                // Reveals the detail fields and hides the initial layout.
                mMoreDetails.setVisibility(View.VISIBLE);
                mInitDetails.setVisibility(View.GONE);
                break;
            case R.id.alertText2:
                try {
                    if(phNo == null || phNo.equals("")) {
                        phNo = "";
                        showNumberAlert();
                    } else {
                        mAlert2.setEnabled(false);
                        StatusChecker st = new StatusChecker(getActivity());
                        if (st.isNetworkAvailable()) {
                            new SentAlert().execute();
                        } else {
                            sendSMS();
                        }
                    }
                } catch(Exception x) {
                    x.printStackTrace();
                    Toast.makeText(getActivity(), "Something happend in your phone!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Receivers still waiting for a report go with the screen; one that got its report has
        // already unregistered itself.
        for (BroadcastReceiver receiver : new BroadcastReceiver[] {smsSentReceiver, smsDeliveredReceiver}) {
            try {
                // Unregistering a receiver that was never registered, or a null one when sendSMS
                // never ran, throws; the catch lets the loop still reach the other receiver.
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    private void sendSMS() {
        try {
            SmsManager sms = SmsManager.getDefault();
            // Fields are comma-separated name:value pairs, so commas in the comment become spaces
            // ("flat tyre, near gate" becomes "flat tyre  near gate"); "$$$" ends the message.
            String to = getResources().getString(R.string.support);
            if(phNo == null || phNo.equals(""))
                message = "phone:" + input.getText().toString()+",vehicle:" + mVehicleno.getText().toString() + ",model:" + mVehicleModel.getText().toString() + ",lat:" + lat + ",long:" + lng + ",msg:" + mComment.getText().toString().replaceAll(",", " ") + "$$$";
            else
                message = "phone:" + phNo+",vehicle:" + mVehicleno.getText().toString() + ",model:" + mVehicleModel.getText().toString() + ",lat:" + lat + ",long:" + lng + ",msg:" + mComment.getText().toString().replaceAll(",", " ") + "$$$";
            // contains and replace take literal text rather than a pattern, so this removes only
            // the two-character sequence backslash-pipe.
            if(message.contains("\\|"))
                message = message.replace("\\|", "");
            // Both receivers unregister themselves after their first broadcast, or at onDestroy,
            // so each call to sendSMS registers a fresh pair.
            smsSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // RESULT_OK shows the thank-you dialog; each listed error shows a toast and
                    // re-enables both buttons, while any other code leaves them disabled.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            showMsg();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(getActivity(), "Generic Failure", Toast.LENGTH_SHORT).show();
                            mAlert1.setEnabled(true);
                            mAlert2.setEnabled(true);
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(getActivity(), "No Service",
                                    Toast.LENGTH_SHORT).show();
                            mAlert1.setEnabled(true);
                            mAlert2.setEnabled(true);
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(getActivity(), "Null PDU", Toast.LENGTH_SHORT)
                                    .show();
                            mAlert1.setEnabled(true);
                            mAlert2.setEnabled(true);
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(getActivity(), "Radio Off", Toast.LENGTH_SHORT)
                                    .show();
                            mAlert1.setEnabled(true);
                            mAlert2.setEnabled(true);
                            break;
                    }
                    // The receiver unregisters after its first report, so a later sendSMS can
                    // register a new one.
                    getActivity().unregisterReceiver(smsSentReceiver);
                }
            };
            smsDeliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // The delivery report only shows a toast; the buttons were already handled by
                    // the sent report.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(getActivity(),
                                    "SMS Delivered", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(getActivity(),
                                    "SMS not delivered", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                    getActivity().unregisterReceiver(smsDeliveredReceiver);
                }
            };
            // Both receivers are registered before sending, so neither report can arrive unheard.
            getActivity().registerReceiver(smsSentReceiver, new IntentFilter(
                    "SMS_SENT"));
            getActivity().registerReceiver(smsDeliveredReceiver, new IntentFilter(
                    "SMS_DELIVERED"));
            // Request code 0 and the same action on every call mean repeated sends reuse one
            // PendingIntent per action.
            PendingIntent piSent = PendingIntent.getBroadcast(getActivity(), 0,
                    new Intent("SMS_SENT"), 0);
            PendingIntent piDelivered = PendingIntent.getBroadcast(getActivity(), 0,
                    new Intent("SMS_DELIVERED"), 0);
            // A null service-centre address sends through the default centre.
            sms.sendTextMessage(to, null, message, piSent,
                    piDelivered);
        } catch (Exception e) {
            // Any failure while building or sending the SMS shows a toast and re-enables both
            // buttons.
            e.printStackTrace();
            Toast.makeText(getActivity(), "not sent", Toast.LENGTH_LONG).show();
            mAlert1.setEnabled(true);
            mAlert2.setEnabled(true);
        }
    }

    private void showNumberAlert() {
        // get prompts.xml view
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.prompts, null);
        // Kept in a field because the message builders read this field later.
        input = (EditText) promptView.findViewById(R.id.userInput);

        // Prefills the number saved by an earlier successful entry.
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).contains(DataPreferences.KEY_MY_NUMBER))
            input.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(DataPreferences.KEY_MY_NUMBER, ""));

        final AlertDialog d = new AlertDialog.Builder(getActivity())
                .setView(promptView)
                .setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // The positive button's handler is replaced after showing, because the default
                // handler would close the dialog even on invalid input.
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Accepts exactly 10 characters; the digits themselves are not checked.
                        if(input.getText().toString().length() != 10){
                            Toast.makeText(getActivity(), "Please enter a valid mobile number", Toast.LENGTH_LONG).show();
                        } else {
                            mAlert1.setEnabled(false);
                            mAlert2.setEnabled(false);
                            d.dismiss();
                            // The number is saved for next time, but phNo stays "", so this send
                            // builds its message from the input field.
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(DataPreferences.KEY_MY_NUMBER, input.getText().toString()).commit();
                            StatusChecker st = new StatusChecker(getActivity());
                            if (st.isNetworkAvailable()) {
                                new SentAlert().execute();
                            } else {
                                sendSMS();
                            }
                        }
                    }
                });
            }
        });

        d.show();

    }

    private void showMsg(){
        AlertDialog.Builder msgDialog = new AlertDialog.Builder(getActivity());
        msgDialog.setTitle(getResources().getString(R.string.breakThankTitle));
        msgDialog.setMessage(getResources().getString(R.string.breakThank));
        msgDialog.setIcon(R.drawable.ic_launcher);
        // The dialog cannot be cancelled; only Ok closes it, and Ok finishes the host activity.
        msgDialog.setCancelable(false).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                });

        AlertDialog msgAlert = msgDialog.create();
        msgAlert.show();
    }

    class SentAlert extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;
        JsonParser jParser;
        /**
         * The URL is resolved when the task is constructed, by passing a string resource through
         * DataPreferences.parse.
         */
        String URL = DataPreferences.parse(getResources().getString(R.string.u_break));
        public SentAlert() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same fields as the SMS message, plus a leading "From:" field that repeats the phone
            // number.
            if(phNo == null || phNo.equals(""))
                message = "From:"+input.getText().toString()+",phone:"+input.getText().toString()+",vehicle:" + mVehicleno.getText().toString() + ",model:" + mVehicleModel.getText().toString() + ",lat:" + lat + ",long:" + lng + ",msg:" + mComment.getText().toString().replaceAll(",", " ") + "$$$";
            else
                message = "From:"+phNo+",phone:"+phNo+",vehicle:" + mVehicleno.getText().toString() + ",model:" + mVehicleModel.getText().toString() + ",lat:" + lat + ",long:" + lng + ",msg:" + mComment.getText().toString().replaceAll(",", " ") + "$$$";
            if(message.contains("\\|"))
                message = message.replace("\\|", "");
            pDialog = new ProgressDialog(getActivity());
            jParser = new JsonParser();
            pDialog.setMessage("Senting data to server...");
            pDialog.setIndeterminate(false);
            // A cancelable dialog lets Back dismiss the progress dialog, but the request keeps
            // running and onPostExecute still acts on the result while the screen is there.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        protected String doInBackground(String... args) {
            // Only an HTTP 200 response changes the result to "success"; any exception leaves it
            // "failure".
            String res = "failure";

            try {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // The whole report goes as a single URL-encoded form field named "msg".
                parameters.add(new BasicNameValuePair("msg", message));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(URL);
                httpPost.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                if(statusCode==200)
                    res  = "success";
                else
                    res  = "failure";

            } catch (Exception e ) {

            }
            return res;
        }

        protected void onPostExecute(String res) {
            // A screen left meanwhile has nothing left to show the result on.
            if (!isAdded())
                return;

            // The dialog may already have been dismissed with Back, since it is cancelable.
            if (pDialog.isShowing())
                pDialog.dismiss();

            if(res != null) {
                // Success shows the thank-you dialog; any other result shows a toast and
                // re-enables both buttons.
                if(res.equals("success")) {
                    showMsg();
                } else {
                    Toast.makeText(getActivity(), "not sent", Toast.LENGTH_LONG).show();
                    mAlert1.setEnabled(true);
                    mAlert2.setEnabled(true);
                }
            }
            else
            {
                Toast.makeText(getActivity(), "not sent", Toast.LENGTH_LONG).show();
                mAlert1.setEnabled(true);
                mAlert2.setEnabled(true);
            }
        }

    }
}
