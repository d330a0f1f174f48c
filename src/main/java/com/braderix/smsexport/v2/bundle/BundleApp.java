/*
 * Decides whether the app may run by looking for either of two companion packages on the device,
 * then opens the first-run screen or shows a blocking dialog that leads to a market search.
 * check() builds an instance and calls bundle(), which reaches the second lookup only when the
 * first one throws. Only that second case stores a passed flag in default shared preferences,
 * which isPassLicense reads back. checkLicenseKey() is a separate path that queries a web service
 * and treats a first response line of "0" as valid.
 */
package com.braderix.smsexport.v2.bundle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.InputStream;

public class BundleApp {
	/**
	 * When false, bundle() skips both lookups and isValidLicense stays true.
	 */
	public static boolean BUNDLE = true;
	
	/**
	 * The three placeholders are filled in checkLicenseKey through replaceAll, so any exception
	 * from that substitution ends in false.
	 */
	public static final String GET_LICENSE_URL = "http://www.vendor.example/vendor_ws/Bundle_Service.aspx?request_type=checkLicense&app_id=<<app_id>>&postLicenseKey=<<license_key>>&phone_number=<<phone_number>>";
	/**
	 * Key written by setPassLicenseCheck and read by isPassLicense.
	 */
	private static String OPT_CheckLicense_KEY = "checkLicense";
	private Activity context;
	
	public static BundleApp getInstance(Activity context){
		return new BundleApp(context);
	}
	
	public static void check(final Activity context){
		BundleApp bundle = new BundleApp(context);
		bundle.bundle();
	}
	
	public BundleApp(Activity context){
		this.context = context;
	}
	public void bundle(){		
		boolean isValidLicense=true;
		
		if(BundleApp.BUNDLE){
		    try {    	
		    	String BUNDLE_PRO = "com.braderix.tools.bundle.pro";
		    	// getApplicationInfo throws when the package is absent, and that exception is what
		    	// moves control to the fallback lookup.
		    	context.getPackageManager().getApplicationInfo(BUNDLE_PRO, PackageManager.GET_UNINSTALLED_PACKAGES);    
		    	isValidLicense=true;
		    } catch (Exception e) {
		    	try {    	
		    		String BUNDLE_PRO = "com.braderix.tools.bundle";
		    		context.getPackageManager().getApplicationInfo(BUNDLE_PRO, PackageManager.GET_UNINSTALLED_PACKAGES);    
		    		// Only the fallback package records the pass flag; finding the first package
		    		// does not.
		    		setPassLicenseCheck(context,true);
		    		isValidLicense=true;
		    	} catch (Exception e_again) {
		    		isValidLicense=false;
		    	}
		    	
		    }
		}
	    			
	    if (isValidLicense){
			
			// The first-time flag is cleared before the activity starts, so later calls skip this
			// screen.
			if (FirstTimePreference.getShowNext() && SMSExportApplication.getInstance().isFirstTime()){	
				SMSExportApplication.getInstance().setFirstTime(false);
				context.startActivity(new Intent(context,FirstTime.class));							
			}
			
			
		}else{
			stop(); 
		}
	}

	private void stop() {
		errorExit(context.getString(R.string.invalid_license));
	}
	/**
	 * Request code that goes back to the activity's onActivityResult once the market screen
	 * returns.
	 */
	public static final int MARKET=10;
	public void errorExit(String errorMessage) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Navigate to Android Market app
				dialog.dismiss();
				Uri imUri = Uri.parse("market://search?q=pub:ExampleVendor");
				Intent intent = new Intent(Intent.ACTION_VIEW, imUri);
		        context.startActivityForResult(intent, MARKET);
			}
		};
		showExitDialog(context,R.string.invalid_license, listener);
	}
	
	
    public static AlertDialog showExitDialog(Context context,int questionResId, DialogInterface.OnClickListener yesButtonListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dlg = builder
            .setMessage(questionResId)
            .create();
        // This is the only button, and setCancelable(false) blocks the back key, so the dialog
        // closes only through the listener.
        dlg.setButton(context.getResources().getString(R.string.exit_btn), yesButtonListener);
        dlg.setCancelable(false);
        dlg.show(); 
        
        return dlg;
    }	
    
    public boolean checkLicenseKey(){
    	String license_key = context.getString(R.string.license_key);
    	String app_id = context.getPackageName();
    	
    	TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	// A null number makes the substitution throw, and the catch below turns that into false.
    	String phoneNumber = tMgr.getLine1Number();
    	
    	boolean validLicense = false;
    	
    	try{    		
    		String urlStr = GET_LICENSE_URL.replaceAll("<<app_id>>", app_id).replaceAll("<<license_key>>", license_key).replaceAll("<<phone_number>>", phoneNumber);    		    		
    		InputStream in = IOUtils.getHttpResponse(urlStr);
    		DataInputStream input = new DataInputStream(in);
    		
    		// Only the first line counts; readLine returns null on an empty body, and null never
    		// equals "0".
    		String line = input.readLine();    		
    		MiscUtils.closeQuietly(in);
    		
    		// Any line other than "0", including one with extra whitespace, is treated as invalid.
    		if("0".equalsIgnoreCase(line)){
    			validLicense= true;
    		}else{
    			validLicense= false;
    		}    		
    	}catch(Exception e){
    		e.printStackTrace();
    		validLicense = false;
    	}
    	
    	return validLicense;    	    	  
    }
	public static boolean setPassLicenseCheck(Activity context,
			boolean licenseValid) {

		SharedPreferences sm = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor edit = sm.edit();

		// commit() writes synchronously and returns whether the write succeeded.
		boolean result = edit.putBoolean(OPT_CheckLicense_KEY, licenseValid).commit();
		
		return result;
	}

	public static boolean isPassLicense(Activity context) {
		SharedPreferences sm = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns false when the flag was never written.
		boolean result = sm.getBoolean(OPT_CheckLicense_KEY, false);
		return result;
	}

  
}
