/*
 * Searches the device's SMS in a background thread, by text in a chosen box or by contact name,
 * and shows the matches in a list whose rows can be selected. A search posts through handler to
 * set the wait text and through handlerUpdate to copy resultSearch into the adapter's list.
 * Exporting writes the selected messages to a file in a folder under external storage. It then
 * mails the file either through GmailAppUtil or, after a connection test run by diaHandler,
 * through GMailSender on another thread. The handlers, flags and recipient fields are shared by
 * the main thread and these worker threads.
 */
package com.braderix.smsexport.v2.bundle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braderix.smsexport.v2.bundle.email.GMailSender;
import com.braderix.smsexport.v2.bundle.entity.SMS;
import com.braderix.smsexport.v2.bundle.util.FileUtil;
import com.braderix.smsexport.v2.bundle.util.GmailAppUtil;
import com.braderix.smsexport.v2.bundle.util.InboxContacts;
import com.braderix.smsexport.v2.bundle.util.Misc;
import com.braderix.smsexport.v2.bundle.viewadapter.ViewSMSAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Searches SMS by message text or contact name, lists the matches, and exports the selected ones
 * to a file under the external storage that is then emailed.
 */
public class SearchSMS extends Activity {
	/**
	 * Ids passed to showDialog and decoded in onCreateDialog; the activity keeps each created
	 * dialog under its id until removeDialog is called for that id.
	 */
	private static final int DIALOG_EXPORT = 0;
	private static final int DIALOG_PROGRESS = 1;
	public static final int DIALOG_DETAIL_SMS = 2;
	private static final int DIALOG_PROGRESS_1 = 4;
	private static final int DIALOG_PROGRESS_2 = 5;

	private Button btnSearch;
	private ListView listView;
	private EditText txtSearch;
	private ViewSMSAdapter smsAdapter;
	private List<SMS> listSMS;

	private RadioButton radio_checkAll;
	private RadioButton radio_checkInbox;
	private RadioButton radio_checkSent;

	private RadioButton radio_checkName;

	String uriAllSMS = "content://sms";
	String uriInbox = "content://sms/inbox";
	String uriSent = "content://sms/sent";
	String smsFolder = "";

	List<SMS> resultSearch;
	InboxContacts inboxSearch;

	private TextView textWarning;
	private DisplayMetrics metrics;
	/**
	 * Only the DIALOG_PROGRESS case assigns this, so handler and handlerUpdate can dismiss only
	 * the search wait dialog; the export wait dialogs are closed through removeDialog by id
	 * instead.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Read by the DIALOG_DETAIL_SMS case when that dialog is built, so it must be set before
	 * showDialog(DIALOG_DETAIL_SMS).
	 */
	public static SMS selectedSMS;

	private Date currentDay;

	// export
	// location is sdcard
	private Button btn_export;
	private RadioButton cbk_html;
	private RadioButton cbk_xml;
	private RadioButton cbk_csv;
	private RadioButton cbk_txt;
	private EditText textLocation;
	private EditText textReceiverEmail;
	private TextView textFileName;
	String fileName;
	List<SMS> smsInboxList;

	// resource message key
	String MSG_KEY = "MSG_KEY";
	/**
	 * A message carrying MSG_KEY replaces the search wait text; an empty one, such as
	 * sendEmptyMessage(0), dismisses that dialog.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				if (msg.getData().get(MSG_KEY) == null) {
					progressDialog.dismiss();
				} else {
					progressDialog.setMessage(msg.getData().get(MSG_KEY)
							.toString());
				}
			}
			// Runs for every message, whether or not the search dialog is showing, so the export
			// and mail steps close their wait dialogs by posting an empty message here.
			removeDialog(DIALOG_PROGRESS_1);
			removeDialog(DIALOG_PROGRESS_2);
		}
	};
	/**
	 * Posted once at the end of each search thread, so the list and warning are changed only on
	 * the main thread.
	 */
	private final Handler handlerUpdate = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// The search thread leaves the progress dialog showing for this handler to close, so
				// the "not found" warning is updated here.
				if (resultSearch.size() == 0) {
					textWarning.setText(getString(R.string.sms_not_found));
					textWarning.setVisibility(View.VISIBLE);
				} else {
					textWarning.setVisibility(View.GONE);
				}
			}
			// listSMS is the list object handed to the adapter in onCreate, so it is cleared and
			// refilled rather than reassigned before the adapter is told its data changed.
			listSMS.clear();
			listSMS.addAll(resultSearch);
			smsAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Only posts a message, so the text change itself happens when handler processes it on the
	 * main thread.
	 */
	private void updateWaitMessage(final String newMsg) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(MSG_KEY, newMsg);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_sms);
		metrics = new DisplayMetrics();
		currentDay = new Date();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		txtSearch = (EditText) findViewById(R.id.text_searchSMS);

		// The search button gets a quarter of the screen width and the text box three quarters;
		// for example, 480 pixels gives 120 and 360.
		int sizeMetrict = metrics.widthPixels / 4;
		btnSearch.setWidth(sizeMetrict);
		txtSearch.setWidth(3 * sizeMetrict);

		listView = (ListView) findViewById(R.id.list_sms_result);
		textWarning = (TextView) findViewById(R.id.error_mess);
		radio_checkInbox = (RadioButton) findViewById(R.id.checkInbox);
		radio_checkSent = (RadioButton) findViewById(R.id.checkSent);
		radio_checkAll = (RadioButton) findViewById(R.id.checkAll);

		radio_checkName = (RadioButton) findViewById(R.id.checkName);

		listSMS = new ArrayList<SMS>();
		resultSearch = new ArrayList<SMS>();
		smsAdapter = new ViewSMSAdapter(this, listSMS, metrics);
		listView.setAdapter(smsAdapter);

		inboxSearch = new InboxContacts(this);
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown before the thread starts, and handlerUpdate dismisses it
				// when the thread ends.
				showDialog(DIALOG_PROGRESS);
				updateWaitMessage(getString(R.string.process_waiting));
				// start new thread
				new Thread() {
					public void run() {
						// The radios are checked in this order and only the first checked one
						// runs; if none is checked, resultSearch keeps the previous result and
						// handlerUpdate shows it again.
						if (radio_checkAll.isChecked()) {
							// smsFolder labels the box in the suggested export file name and is
							// passed to the FileUtil export methods.
							smsFolder = "Inbox_Sentbox";
							search(InboxContacts.uriStrSMS);
						} else if (radio_checkInbox.isChecked()) {
							smsFolder = "Inbox";
							search(InboxContacts.uriStrInbox);
						} else if (radio_checkSent.isChecked()) {
							smsFolder = "Sentbox";
							search(InboxContacts.uriStrSent);
						} else if (radio_checkName.isChecked()) {
							// Name matching uses the search text upper-cased, while the content
							// search keeps its case.
							searchSMSByContactName();
							smsFolder = "Inbox_Sentbox";
						}
						handlerUpdate.sendEmptyMessage(0);
					}
				}.start();
			}
		});

	}

	// search contains
	String text = "";

	private void search(String uri) {
		// text is kept after the search because the export dialog puts it at the start of the
		// suggested file name.
		text = txtSearch.getText().toString().trim();
		// A new list each search, so a search still running never changes the one that
		// handlerUpdate reads.
		resultSearch = inboxSearch.searchContent(uri, text);
	}

	private void searchSMSByContactName() {
		text = txtSearch.getText().toString().trim().toUpperCase();
		resultSearch = inboxSearch.searchSMSByName(text);
	}

	private void loadExportFormDefault() {
		// Fills the receiver and location fields from the stored configuration when it can be
		// read; a null result leaves both fields as they are.
		Properties prop = Misc.readConfiguration();
		if (prop != null) {
			textReceiverEmail.setText(prop
					.getProperty(MySetting.KEY_DEFAULT_EMAILTO));
			textLocation.setText(prop
					.getProperty(MySetting.KEY_DEFAULT_LOCATION));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu_option, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		boolean commandProcessed = false;
		switch (item.getItemId()) {
		case R.id.search_back:
			finish();
			commandProcessed = true;
			break;
		case R.id.search_export:
			// A fresh list each time, holding the rows selected when the menu item is picked; any
			// exception while collecting leaves it empty, which shows the toast instead of the
			// dialog.
			smsInboxList = new ArrayList<SMS>();
			try {
				List<SMS> resultSelected = getAllSMSSelected();
				smsInboxList.addAll(resultSelected);
			} catch (Exception e) {
			}

			if (smsInboxList.size() == 0) {
				showToast(getRS(R.string.no_sms_exported_search));
			} else {
				showDialog(DIALOG_EXPORT);
			}
			commandProcessed = true;
			break;
		}
		return commandProcessed;
	}

	private void export_failed() {
		// yeslistener only dismisses, so the user just acknowledges the failure.
		ViewUtils.showOkDialog(this, R.string.export_fail, yeslistener);
	}

	private void export_succ() {

		// ViewUtils shows the dialog on the main thread, whichever thread calls.
		String mess = getString(R.string.export_complete);
		// The format string takes the location text first and the trimmed receiver address second.
		mess = String.format(mess, textLocation.getText().toString(),
				textReceiverEmail.getText().toString().trim());
		ViewUtils.showOkDialog(this, mess, yeslistener);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			// Kept in the static field so that both handlers can reach it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.process_waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;

		case DIALOG_EXPORT:
			// Because showDialog keeps this dialog, its views and the suggested file name are
			// built only on first showing, from the search text, smsFolder and onCreate's time as
			// they are then; later exports reuse them.
			LayoutInflater factory = LayoutInflater.from(this);
			View optionView = factory.inflate(R.layout.export, null);
			final AlertDialog dialogExport = new AlertDialog.Builder(this)
					.setTitle(getRS(R.string.sms_exporting)).setView(optionView)
					.create();
			dialogExport.setIcon(R.drawable.email_send_no_48);
			btn_export = (Button) optionView.findViewById(R.id.export_btn_export);
			cbk_html = (RadioButton) optionView.findViewById(R.id.export_pdf);
			cbk_xml = (RadioButton) optionView.findViewById(R.id.export_xml);
			cbk_csv = (RadioButton) optionView.findViewById(R.id.export_cvs);
			cbk_txt = (RadioButton) optionView.findViewById(R.id.export_txt);

			textReceiverEmail = (EditText) optionView.findViewById(R.id.export_text_email);
			textLocation = (EditText) optionView.findViewById(R.id.export_text_location);
			textFileName = (TextView) optionView.findViewById(R.id.export_text_filename);
			loadExportFormDefault();

			// Overrides whatever location loadExportFormDefault just loaded.
			textLocation.setText("smsexport");
			// set file name
			String fdatetimeFormater = "dd_MM_yyyy_hh_mm_aaa";
			String currentDayStr = DateFormat.format(fdatetimeFormater, currentDay).toString();
			// For example, text "hello" after an inbox search gives "hello_sms_Inbox_" followed by
			// day, month, year, 12-hour hour, minute and the AM/PM marker, joined with
			// underscores.
			String namefile = text+ "_sms_" + smsFolder + "_" + currentDayStr;
			textFileName.setText(namefile);

			// Half the screen width less 20 pixels; for example, 220 on a 480-pixel screen.
			int btnSize = (metrics.widthPixels / 2) - 20;
			btn_export.setWidth(btnSize);

			btn_export.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// save setting for default email_to and location
					SaveSetting(MySetting.KEY_DEFAULT_EMAILTO, textReceiverEmail.getText().toString());
					SaveSetting(MySetting.KEY_DEFAULT_LOCATION, textLocation.getText().toString());
					// handler removes this dialog when exportSMS posts to it after writing or
					// failing.
					showDialog(DIALOG_PROGRESS_1);
					new Thread() {
						public void run() {
							// Its toasts and dialogs are shown on the main thread, so the thread
							// ends with the export.
							exportSMS(smsInboxList);

							// On the GMailSender path resultSentMail stays false, so the sending
							// thread shows success instead of this one; on the GmailAppUtil path
							// it is true and success is shown here.
							if (!resultExport) {
								export_failed();
							} else if (resultSentMail) {
								export_succ();
							}
						}
					}.start();
					// Runs at once on the main thread, without waiting for the export thread.
					dialogExport.dismiss();
				}

			});

			return dialogExport;
		case DIALOG_DETAIL_SMS:
			LayoutInflater factory1 = LayoutInflater.from(this);
			View optionView1 = factory1.inflate(R.layout.detail_sms, null);
			// Kept in dialogDetail as well as returned.
			this.dialogDetail = new AlertDialog.Builder(this).setTitle(
					getRS(R.string.sms_detail)).setView(optionView1).create();
			this.dialogDetail.setIcon(android.R.drawable.ic_menu_info_details);

			TextView name = (TextView) optionView1
					.findViewById(R.id.contact_name);
			TextView phone = (TextView) optionView1
					.findViewById(R.id.contact_phone);
			TextView date = (TextView) optionView1
					.findViewById(R.id.contact_date);
			TextView box = (TextView) optionView1.findViewById(R.id.lb_sms);
			TextView content = (TextView) optionView1
					.findViewById(R.id.sms_content);
			Button btnOK = (Button) optionView1.findViewById(R.id.btn_detail_ok);
			name.setText(selectedSMS.getSender());
			phone.setText(selectedSMS.getAddress());
			date.setText(DateFormat.format("dd/MM/yyyy hh:mm:ss aaa",
					selectedSMS.getSmsdate()));
			String boxStr = selectedSMS.getType();
			box.setText(boxStr);
			content.setText(selectedSMS.getSmscontent());
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removed rather than dismissed, so the next showing builds a new dialog from
					// the selectedSMS current at that time.
					removeDialog(DIALOG_DETAIL_SMS);
				}
			});
			return this.dialogDetail;
		case DIALOG_PROGRESS_1:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.sdcard_sms_processing));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;
		case DIALOG_PROGRESS_2:
			ProgressDialog diag = new ProgressDialog(this);
			// recipients is read when the dialog is built; handler removes the dialog after each
			// send, so the next send formats the new address.
			diag.setMessage(String.format(getString(R.string.sending_sms_processing), recipients));
			diag.setIndeterminate(true);
			diag.setCancelable(true);
			return diag;
		}
		// Any other id returns null.
		return dialog;
	}

	/**
	 * Stores one string under name in the private preference file MySetting.MY_SETTINGs, replacing
	 * any earlier value.
	 */
	public void SaveSetting(String name, String value) {
		// commit() writes synchronously.
		SharedPreferences settings = getSharedPreferences(MySetting.MY_SETTINGs, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, value);
		editor.commit();
	}

	// export sms to sdcard
	boolean resultExport = true;
	/**
	 * Set by sendMail and cleared at the start of each exportSMS; the export thread reads it
	 * together with resultExport afterwards.
	 */
	boolean resultSentMail;

	private String createExportFolder() {
		// The location text is taken as a path below the external storage root; for example,
		// "smsexport" gives the root followed by "/smsexport".
		final String _location = Environment.getExternalStorageDirectory() + "/" + textLocation.getText().toString();
		final File fileDir = new File(_location);
		try {
			if (fileDir.exists()) {
				return _location;
			}

			// mkdir creates only the last path segment, so a nested location whose parent is
			// missing returns null.
			boolean isSucc = fileDir.mkdir();
			if (isSucc)
				return _location;
			else
				return null;
		} catch (Exception e) {
		}
		return null;
	}

	private String exportSMS(List<SMS> smsList) {
		String msg = "";
		// Only the mail app that this export opens is reported as sent.
		resultSentMail = false;
		// A null folder skips writing, marks the export failed and closes the wait dialog.
		final String folder = createExportFolder();
		if (folder != null) {
			// Only one format runs, chosen in the order HTML, XML, CSV, TXT; CSV and TXT share one
			// writer and differ only in the extension added.
			final boolean isHTML = cbk_html.isChecked();
			final boolean isXML = cbk_xml.isChecked();
			final boolean isCSV = cbk_csv.isChecked();
			final boolean isTXT = cbk_txt.isChecked();
			String _filename_sms_inbox = textFileName.getText().toString().trim();
			// A blank name posts to handler to close the wait dialog and returns without touching
			// resultExport.
			if (_filename_sms_inbox.length() == 0) {
				showToast(getRS(R.string.require_file_name));
				handler.sendEmptyMessage(0);
				return "";
			}
			resultExport = true;
			if (isHTML) {
				_filename_sms_inbox += ".html";
				resultExport = FileUtil.exportHTMLSMS(smsList, folder, _filename_sms_inbox, smsFolder);
			} else if (isXML) {
				_filename_sms_inbox += ".xml";
				resultExport = FileUtil.exportXMLSMS(smsList, folder, _filename_sms_inbox, smsFolder);
			} else if (isCSV) {
				_filename_sms_inbox += ".csv";
				resultExport = FileUtil.exportCSVTXTSMS(smsList, folder, _filename_sms_inbox, smsFolder);
			} else if (isTXT) {
				_filename_sms_inbox += ".txt";
				resultExport = FileUtil.exportCSVTXTSMS(smsList, folder, _filename_sms_inbox, smsFolder);
			} else {
				showToast(getRS(R.string.choose_file_type));
				return "";
			}
			// Closes the export wait dialog before any mail step starts.
			handler.sendEmptyMessage(0);
			if (resultExport) {
				// Stored in the field because the four-argument sendMail and DIALOG_PROGRESS_2
				// read recipients from here, not from the form.
				recipients = textReceiverEmail.getText().toString().trim();
				fileName = folder + "/" + _filename_sms_inbox;
				sendMail();
			} else {
				msg = getRS(R.string.export_file_failed);
			}
		} else {
			resultExport = false;
			handler.sendEmptyMessage(0);
			msg = getRS(R.string.create_folder_failed);
		}
		return msg;
	}

	/**
	 * Handles two messages per test. The first, posted by testConnection, finds no showing dialog
	 * and opens the check dialog. The next one closes it and treats what == 0 as success, which
	 * sets testOk and calls sendMail again; any other value brings up the account prompt. If the
	 * user cancels the dialog first, the next message opens a new dialog instead.
	 */
	Handler diaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialogTest != null && progressDialogTest.isShowing()) {
				progressDialogTest.dismiss();
				testOk = (msg.what == 0);
				if (testOk) {
					sendMail();
				} else {
					askCompanyProfile();
				}
			} else {
				progressDialogTest = new ProgressDialog(SearchSMS.this);
				progressDialogTest.setMessage(getString(R.string.check_email_setting));
				progressDialogTest.setIndeterminate(true);
				progressDialogTest.setCancelable(true);
				progressDialogTest.show();
			}
		}

	};
	ProgressDialog progressDialogTest;
	/**
	 * Once true it stays true for this activity, so later sends skip the connection test.
	 */
	boolean testOk;
	String recipients;
	/**
	 * Set by testConnection; the four-argument sendMail reads the sender account from it and is
	 * reached only after testOk was set by a test that read it.
	 */
	Properties profile;

	private void testConnection() {
		profile = Misc.readConfiguration();
		if (profile == null) {
			askCompanyProfile();
			return;
		}
		String emailFrom = profile.getProperty(MySetting.KEY_DEFAULT_EMAILFROM);
		String emailPass = profile.getProperty(MySetting.KEY_DEFAULT_EMAILFROM_PASS);
		String emailTo = profile.getProperty(MySetting.KEY_DEFAULT_EMAILTO);
		// Sender, password and receiver must all be non-blank; otherwise the account prompt
		// replaces the test.
		if (emailFrom == null || emailFrom.trim().length() == 0
				|| emailPass == null || emailPass.trim().length() == 0
				|| emailTo == null || emailTo.trim().length() == 0) {
			askCompanyProfile();
			return;
		}
		// Posted before the test starts so that diaHandler opens the check dialog, which the
		// result message later closes.
		diaHandler.sendEmptyMessage(0);
		// The sender address is the stored name with the gmail_ext string appended.
		GMailSender mailSender = new GMailSender(emailFrom+ getString(R.string.gmail_ext),emailPass);
		mailSender.testConnection(SearchSMS.this, diaHandler);
	}

	// send mail with attachment
	private void sendMail() {
		String subject = getRS(R.string.email_subject);
		String bodyContent = getRS(R.string.email_content);
		String recipients =  textReceiverEmail.getText().toString().trim();
		// When this holds, the file is handed to GmailAppUtil on the calling thread and the
		// connection test is never used.
		if(MySetting.isSupportAttachment()){
			Log.i(getClass().getSimpleName(), "Support Attachment: " + Build.VERSION.SDK_INT );
			GmailAppUtil gmailSender = new GmailAppUtil(this);
			try {
				gmailSender.sendingASingleFile(recipients, subject, bodyContent, new File(fileName));
				resultSentMail = true;
			} catch (Exception e) {
				e.printStackTrace();
				resultSentMail = false;
				export_failed();
			}
			return;
		}
		// Without a passed test, testConnection runs instead, and diaHandler calls this method
		// again once the test succeeds.
		if(!testOk){
			testConnection();
			
		}else{
			sendMail("", subject, bodyContent, fileName);
		}
	}

	// send mail with attachment
	public void sendMail(final String personal, final String subject,final String bodyContent, final String attachedFile) {
		// Also called from the export thread, so the dialog is shown on the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				showDialog(SearchSMS.DIALOG_PROGRESS_2);
			}
		});
		// Runs off the main thread; on success handler closes the wait dialogs and the success
		// dialog follows, and on failure the account prompt is shown.
		Runnable sendingThread = new Runnable() {
			public void run() {
				String from =profile.getProperty(MySetting.KEY_DEFAULT_EMAILFROM)+ getString(R.string.gmail_ext);
				String password =profile.getProperty(MySetting.KEY_DEFAULT_EMAILFROM_PASS);

				GMailSender gmailSender = new GMailSender(from, password);
				try {
					// recipients here is the field set by exportSMS.
					gmailSender.sendMail(subject, bodyContent, from, recipients, attachedFile);
					handler.sendEmptyMessage(0);
					export_succ();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
					askCompanyProfile();
				}
			}
		};

		new Thread(sendingThread).start();
	}

	/**
	 * Keeps the rows marked selected, in list order; an empty list gives an empty result.
	 */
	private List<SMS> getAllSMSSelected() {
		int sizeList = listSMS.size();
		List<SMS> listTotal = new ArrayList<SMS>();
		for (int i = 0; i < sizeList; i++) {
			SMS sms = listSMS.get(i);
			if (sms.isSelected()) {
				listTotal.add(sms);
			}
		}
		return listTotal;
	}

	/**
	 * Choosing yes opens the MySetting activity to change the account; the message names the
	 * receiver address from the export form.
	 */
	private void askCompanyProfile() {
		// show dialog for notification
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent company_profile = new Intent(SearchSMS.this,MySetting.class);
				startActivity(company_profile);
			}
		};
		String mess = getString(R.string.ask_incorrect_account);
		mess = String.format(mess, textReceiverEmail.getText().toString().trim());
		ViewUtils.showYesNoDialog(this, mess, listener);
	}

	/**
	 * Shared by the OK dialogs; it only closes them.
	 */
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	public AlertDialog dialogDetail;

	private final String getRS(int resId) {
		return getString(resId);
	}

	private final void showToast(final String msg) {
		// The export thread calls it too; the toast is made on the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				final Toast toast = Toast.makeText(SearchSMS.this, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
