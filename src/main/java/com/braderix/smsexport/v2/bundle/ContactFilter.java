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
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braderix.smsexport.v2.bundle.email.GMailSender;
import com.braderix.smsexport.v2.bundle.entity.Contact;
import com.braderix.smsexport.v2.bundle.entity.SMS;
import com.braderix.smsexport.v2.bundle.util.FileUtilGrouping;
import com.braderix.smsexport.v2.bundle.util.GmailAppUtil;
import com.braderix.smsexport.v2.bundle.util.InboxContacts;
import com.braderix.smsexport.v2.bundle.util.Misc;
import com.braderix.smsexport.v2.bundle.util.OnValueChangedListener;
import com.braderix.smsexport.v2.bundle.util.ScheduleData;
import com.braderix.smsexport.v2.bundle.viewadapter.ViewContactAdapter;

import org.quartz.CronExpression;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class ContactFilter extends Activity
{

  private static final int        ACTION_EXPORT      = 0;                                                // export
                                                                                                         // action
  private static final int        ACTION_SCHEDULE    = 1;                                                // schedule
                                                                                                         // action

  private static DisplayMetrics   metrics;
  /**
   * Uses the default pattern for the default locale. Only updateGui() uses it, to print the next
   * run time.
   */
  private static final DateFormat sDateFormat        = new SimpleDateFormat();
  private ViewContactAdapter      arrAdapter;
  private Button                  btnExport;
  private Button                  btnSearch;
  private RadioButton             cbk_csv;
  private RadioButton             cbk_html;
  private RadioButton             cbk_txt;
  private RadioButton             cbk_xml;
  private Date                    currentDay;
  private final static int        DIALOG_EXPORT      = 0;
  private final static int        DIALOG_PROGRESS    = 1;
  private final static int        DIALOG_PROGRESS_1  = 4;
  private final static int        DIALOG_PROGRESS_2  = 5;
  private TextView                error_mess;
  private final static int        ENTER_SETTINGS_RC  = 4;
  String                          fileName;
  InboxContacts                   inboxContact;
  /**
   * List sms will be displayed in ListView
   */
  private List<Contact>           listItem;
  /**
   * The contacts that the last search found. The search thread fills it, handlerUpdate shows it.
   */
  private List<Contact>           resultSearch;
  private ListView                listView;

  /*
   * Auto reset cron settings
   */
  CronPicker                      mAutoResetCronPicker;
  TextView                        mAutoResetNext;
  private ProgressDialog          progressDialog;

  ProgressDialog                  progressDialogTest;
  private RadioButton             radio_checkAll;
  private RadioButton             radio_checkInbox;
  private RadioButton             radio_checkSent;
  boolean                         resultSentEmail;
  Button                          saveButton;
  boolean                         sendEmail          = false;
  // hold for exporting which box: inbox, sentbox or all
  private String                  smsFolder          = "All SMSs";
  SMSExportApplication app = SMSExportApplication.getInstance();
  boolean                         testOk;
  private TextView                textFileName;
  private EditText                textLocation;
  private EditText                textReceiverEmail;

  String MSG_KEY = "MSG_KEY";

  /**
   * Handle update event when progress dialog status changes
   */
  private final Handler handler       = new Handler() {
                                        @Override
                                        public void handleMessage(final Message msg) {
                                          if (progressDialog != null && progressDialog.isShowing()) {
                                            if (msg.getData().get(MSG_KEY) == null) {
                                              progressDialog.dismiss();
                                            } else {
                                              progressDialog.setMessage(msg.getData().get(MSG_KEY).toString());
                                            }
                                          }
                                        }
                                      };

  /**
   * Sent by the search thread once resultSearch holds what it found. listItem, the adapter's list,
   * is refilled and the adapter told only here, on the UI thread, even when the progress dialog
   * was cancelled.
   */
  private final Handler handlerUpdate = new Handler() {
                                        @Override
                                        public void handleMessage(final Message msg) {
                                          if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            if (resultSearch.size() == 0) {
                                              error_mess.setVisibility(View.VISIBLE);
                                              error_mess.setText(smsFolder + " is empty.");
                                            } else {
                                              error_mess.setVisibility(View.GONE);
                                            }
                                          }
                                          listItem.clear();
                                          listItem.addAll(resultSearch);
                                          arrAdapter.notifyDataSetChanged();
                                        }
                                      };
  /**
   * Works in two steps, driven by the order of messages. The first message arrives while no test
   * dialog is showing, and it opens that dialog. The next message carries the test result (what ==
   * 0 means success) and closes the dialog. The sendEmail flag then decides whether the test came
   * from sendMail() or from the schedule menu.
   */
  Handler                         diaHandler         = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                          if ((progressDialogTest != null) && progressDialogTest.isShowing()) {
                                            progressDialogTest.dismiss();

                                            // sendMail() reads testOk, so it must be set before
                                            // the call below.
                                            testOk = msg.what == 0;
                                            
                                            if (testOk) {     
                                                if (sendEmail) {
                                                  sendMail();
                                                } else {
                                                  showSchedule();  
                                                }
                                            } else {
                                              askCompanyProfile_incorrect();
                                            }
                                          } else {

                                            // Construct
                                            progressDialogTest = new ProgressDialog(ContactFilter.this);
                                            progressDialogTest.setMessage(getString(R.string.check_email_setting));
                                            progressDialogTest.setIndeterminate(true);
                                            progressDialogTest.setCancelable(true);

                                            // Show
                                            progressDialogTest.show();

                                          }

                                        }
                                      };

  boolean                         resultEX           = true;

  /**
   * Dismiss the dialog
   */
  final DialogInterface.OnClickListener yeslistener      = new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which) {
                                                             dialog.dismiss();
                                                           }
                                                         };


  // //////////////////////////////////////////////////////////////////////
  // HELPER FUNC
  // //////////////////////////////////////////////////////////////////////
  /**
   * Show the update for UI
   */
  public void updateWaitMessage(final String newMsg) {
    final Message msg = new Message();
    final Bundle bundle = new Bundle();
    bundle.putString(MSG_KEY, newMsg);
    msg.setData(bundle);
    handler.sendMessage(msg);
  }

  /**
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contacts);

    // read size of screen
    ContactFilter.metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(ContactFilter.metrics);

    // application
    inboxContact = new InboxContacts(this);

    // find control view on layout
    listView = (ListView) findViewById(R.id.contacts_list);
    btnSearch = (Button) findViewById(R.id.btnSearch);
    radio_checkInbox = (RadioButton) findViewById(R.id.checkInbox);
    radio_checkSent = (RadioButton) findViewById(R.id.checkSent);
    radio_checkAll = (RadioButton) findViewById(R.id.checkAll);

    // set event for controls
    radio_checkInbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          smsFolder = "Inbox";
        }
      // Also runs when the button is unchecked. smsFolder only changes on check, so box always
      // ends up holding the folder that is checked at that moment.
      app.scheduleData.box = smsFolder;
      }
    });
    // set event for controls
    radio_checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          smsFolder = "All SMSs";
        }
      app.scheduleData.box = smsFolder;
      }
    });
    radio_checkSent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          smsFolder = "Sentbox";
        }
        app.scheduleData.box = smsFolder;
      }
    });

    // fill listview by data
    // list item
    listItem = new ArrayList<Contact>();

    arrAdapter = new ViewContactAdapter(this, listItem, ContactFilter.metrics.widthPixels);
    listView.setAdapter(arrAdapter);

    // set click event for button
    btnSearch.setOnClickListener(btnSearchClickListener());

    // get current date of the phone
    currentDay = new Date();
    error_mess = (TextView) findViewById(R.id.error_mess);
  }

  /**
   * Only valid after btnExport has been found in the same view, because the schedule branch
   * renames it to "Save". Reads the application-wide action, so callers must set action before
   * showDialog(DIALOG_EXPORT).
   */
  private void setupSchedule(View ownver) {
    View cronSec = ownver.findViewById(R.id.cron_sec);
    if (SMSExportApplication.getInstance().action == ContactFilter.ACTION_SCHEDULE) {
      cronSec.setVisibility(View.VISIBLE);
      this.btnExport.setText("Save");

      // ====================================================================================
      // ////////////// AUTO RESET /////////////////////////////////////////

      // Auto reset cron
      this.mAutoResetCronPicker = (CronPicker) ownver.findViewById(R.id.editor_auto_reset_cron_picker);
      this.mAutoResetNext = (TextView) ownver.findViewById(R.id.editor_auto_reset_next);
      this.mAutoResetCronPicker.setOnValueChangedListener(new OnValueChangedListener<String>() {
        @Override
        public void onChanged(final String oldValue, final String newValue) {
        // Store the new value first, because updateGui() reads it from scheduleData and not from
        // the picker.
        app.scheduleData.newCronExp = newValue;
          SMSExportApplication.log(getClass().getSimpleName(), "CALLED UPDATING GUI");
          updateGui();
        }
      });

      updateGui();

      // ///////////////////////////////////////////////////////////////
      // ====================================================================================
    } else { // hide the schedule control
      cronSec.setVisibility(View.GONE);
    }

  }
  // ////////////////////////////////////////////////////////////////////////////////////////////////////////
  // CRON HANDLING
  // ////////////////////////////////////////////////////////////////////////////////////////////////////////

  private void updateGui() {
    final String cronExpression = this.app.scheduleData.newCronExp;
    final boolean enable = app.scheduleData.enable;
    // Three label states. A parsed cron that is enabled shows the next run time. A missing
    // expression shows "not scheduled". An expression that is present but disabled shows "not
    // enabled". If the cron fails to parse, the label keeps its old text.
    if (cronExpression != null && enable) {
      try {
        final CronExpression nextResetExpression = new CronExpression(cronExpression);
        final String nextSchedule = this.getString(R.string.editor_next_auto_reset_scheduled, sDateFormat
            .format(nextResetExpression.getNextValidTimeAfter(new Date())));
        this.mAutoResetNext.setText(nextSchedule);
      } catch (final ParseException e) {
        e.printStackTrace();
      }
    } else if (cronExpression == null) {
      this.mAutoResetNext.setText(R.string.editor_next_auto_reset_not_scheduled);
    } else {
      this.mAutoResetNext.setText(R.string.editor_next_auto_not_enable);
    }
    
    // ============== SET THE new cron expression
    if (!Misc.areEqual(this.mAutoResetCronPicker.getCronExpression(), cronExpression)) {
      this.mAutoResetCronPicker.setCronExpression(cronExpression);
    }
  }

  /**
   * schedule the job with the current cron expression
   */

  private void schedule() {
    final SMSExportApplication app = SMSExportApplication.getInstance();
    // get data for schedule job
    Intent exporter = Exporter.createSenderIntent(this.getIntent().getData());

    boolean isHTML = this.cbk_html.isChecked();
    boolean isXML = this.cbk_xml.isChecked();
    boolean isCSV = this.cbk_csv.isChecked();
    boolean isTXT = this.cbk_txt.isChecked();

    // These are radio buttons, so at most one is checked. The checks run in order HTML, XML, CSV,
    // TXT, and the last true one would win. If none is checked, exportedOpt keeps its earlier
    // value.
    if (isHTML) {
      app.scheduleData.exportedOpt = ScheduleData.HTML;
    }

    if (isXML) {
      app.scheduleData.exportedOpt = ScheduleData.XML;
    }

    if (isCSV) {
      app.scheduleData.exportedOpt = ScheduleData.CSV;
    }

    if (isTXT) {
      app.scheduleData.exportedOpt = ScheduleData.TXT;
    }

    app.scheduleData.mailTo = this.textReceiverEmail.getText().toString();

    // The job is scheduled only with a cron expression and the enable flag set. Otherwise any job
    // scheduled for the same intent is stopped.
    if (app.scheduleData.newCronExp != null && app.scheduleData.enable) {
      SMSExportApplication.log(this.getClass().getSimpleName(), "SCHEDULE JOB");
      // SCHEDULE THIS jOB
      CronScheduler.scheduleJob(this.getApplicationContext(), exporter, app.scheduleData.newCronExp);

    } else {
      SMSExportApplication.log(this.getClass().getSimpleName(), "STOP SCHEDULE JOB");
      CronScheduler.stopScheduledJob(this, exporter);
    }
  }

  // /**************************************************************
  // /**************************************************************
  // HELPER FUNC FOR SHARED PREFERENCES
  // /**************************************************************
  // /**************************************************************

  public void SaveSetting(final String name, final String value) {
    // commit() writes synchronously, so the value is already stored when loadExportFormDefault()
    // reads the configuration later.
    final SharedPreferences settings = getSharedPreferences(MySetting.MY_SETTINGs, MODE_PRIVATE);
    final SharedPreferences.Editor editor = settings.edit();
    editor.putString(name, value);
    editor.commit();
  }
  // /**************************************************************
  // /**************************************************************
  // CONTROLs events and action
  // /**************************************************************
  // /**************************************************************

  // event for button search
  private View.OnClickListener btnSearchClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The dialog must exist before the thread starts, because handlerUpdate only acts while
        // progressDialog is showing.
        showDialog(DIALOG_PROGRESS);
        updateWaitMessage(getString(R.string.process_waiting));

        new Thread() {
          @Override
          public void run() {
            // do action
            search();
            // send control for handler to dismiss diaLog
            handlerUpdate.sendEmptyMessage(0);
          }
        }.start();

      }
    };
  }

  // Synchronized, since inboxContact runs one load at a time: a search started while a cancelled
  // one still runs waits for it.
  private synchronized void search() {
    // a new list, so the one that the list view shows is not changed from this thread
    final List<Contact> found = new ArrayList<Contact>();

    // The branches are checked in order Inbox, Sent, All. If no radio is checked, the list stays
    // empty and the handler reports the folder as empty.
    if (radio_checkInbox.isChecked()) {
      found.addAll(inboxContact.getAllContact(InboxContacts.uriStrInbox));
    } else if (radio_checkSent.isChecked()) {
      found.addAll(inboxContact.getAllContact(InboxContacts.uriStrSent));
    } else if (radio_checkAll.isChecked()) {
      found.addAll(inboxContact.getAllContact(InboxContacts.uriStrSMS));
    }
    resultSearch = found;
  }

  // Show the form to export sms
  private void exportAndSendMail() {
    List<SMS> smsInboxList = new ArrayList<SMS>(); // source list for all phone
    // choose all current
    // list will export
    try {
      // Any failure while collecting the selection is swallowed and leaves the list empty. That
      // case then ends in the "no sms" toast.
      smsInboxList = this.getAllSMSSelected();
    } catch (Exception e) {
    } 

    // check data and request for export
    if (smsInboxList.size() == 0) {
      ViewUtils.showToast(this.getRS(R.string.no_sms_exported));
    } else {
      // onCreateDialog reads action to choose between the export and schedule layouts, so it must
      // be set before showDialog.
      SMSExportApplication.getInstance().action = ACTION_EXPORT; // set data
      // for dialog
      this.showDialog(DIALOG_EXPORT);
    }
  }

  private void showSchedule() {
    SMSExportApplication.getInstance().action = ACTION_SCHEDULE; // set data
    // for dialog
    this.showDialog(DIALOG_EXPORT);
  }

  /**
   * Joins the SMS lists of the selected contacts in list order. The result is empty when nothing
   * is selected.
   */
  private List<SMS> getAllSMSSelected() {
    int sizeList = listItem.size();
    List<SMS> listTotal = new ArrayList<SMS>();

    for (int i = 0; i < sizeList; i++) {
      Contact contact = listItem.get(i);
      if (contact.isSelected()) {
        List<SMS> listSMS = contact.getListSMS();
        listTotal.addAll(listSMS);
      }
    }
    return listTotal;
  }
  // get string from resource
  private final String getRS(final int resId) {
    return getString(resId);
  }

  /**
   * If the email setting configuration is incorrect. It will show prompting
   * dialog.
   */
  private void askCompanyProfile() {
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        final Intent company_profile = new Intent(ContactFilter.this, MySetting.class);
        startActivity(company_profile);
      }
    };

    ViewUtils.showYesNoDialog(this, String.format(getString(R.string.ask_incorrect_when_send), this.textReceiverEmail
        .getText().toString().trim()), listener);

  }
  /**
   * If the email setting configuration is incorrect. It will show prompting
   * dialog.
   */
  private void askCompanyProfile_incorrect() {
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        final Intent company_profile = new Intent(ContactFilter.this, MySetting.class);
        // Started for a result with ENTER_SETTINGS_RC so that onActivityResult reloads the
        // receiver and location fields, where the export form has been built, after the settings
        // screen closes. askCompanyProfile() uses plain startActivity and does not reload them.
        startActivityForResult(company_profile, ENTER_SETTINGS_RC);
      }
    };

    ViewUtils.showOkDialog(this, R.string.incorrect_account, listener);

  }

  private void testConnection() {
    final Properties prop = Misc.readConfiguration();

    if (prop != null) {
      final String emailFrom = prop.getProperty(MySetting.KEY_DEFAULT_EMAILFROM);
      final String emailPass = prop.getProperty(MySetting.KEY_DEFAULT_EMAILFROM_PASS);
      final String emailTo = prop.getProperty(MySetting.KEY_DEFAULT_EMAILTO);
      
      // All three settings must be non-blank. Otherwise the user is sent to the settings prompt
      // and no test is started.
      if (emailFrom != null && !emailFrom.trim().isEmpty() && emailPass != null && !emailPass.trim().isEmpty()
          && emailTo != null && !emailTo.trim().isEmpty()) {
        // Shows the test dialog first. This message is queued ahead of the result that the sender
        // posts to the same handler, so it is handled first.
        diaHandler.sendEmptyMessage(0);
       
        // The resource suffix is appended to the stored sender name to form the full address.
        GMailSender sender = new GMailSender(emailFrom + getString(R.string.gmail_ext), emailPass);
        sender.testConnection(this,diaHandler);
        // Returning here skips the settings prompt. The outcome arrives later through diaHandler.
        return;
      }
    }
    askCompanyProfile();
  }

  // /**************************************************************
  // /**************************************************************
  // DIALOG SHOW WINDOW
  // /**************************************************************
  // /**************************************************************

  /**
   * showDialog makes each managed dialog once and later shows that same one again, so the field
   * is pointed here, on every show, at the progress dialog that is on show.
   */
  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_PROGRESS || id == DIALOG_PROGRESS_1 || id == DIALOG_PROGRESS_2) {
      this.progressDialog = (ProgressDialog) dialog;
    }
  }

  /**
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
    AlertDialog dialog = null;
    switch (id) {
      case DIALOG_PROGRESS:
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(R.string.process_waiting));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        dialog = this.progressDialog;
        break;

      // Id 4 has the same value as ENTER_SETTINGS_RC, but dialog ids and request codes are
      // separate namespaces.
      case DIALOG_PROGRESS_1:
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(R.string.sdcard_sms_processing));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        dialog = this.progressDialog;
        break;

      case DIALOG_PROGRESS_2:
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(R.string.sending_sms_processing));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        dialog = this.progressDialog;
        break;

      case DIALOG_EXPORT: // export sms
        final LayoutInflater factory = LayoutInflater.from(this);
        final View optionView = factory.inflate(R.layout.export, null);
        // Must be found before setupSchedule(), which sets this button's text.
        this.btnExport = (Button) optionView.findViewById(R.id.export_btn_export);

        // ///////////////////////////////////////////////////////
        // ////////// SCHEDULE //////////////////////////////////
        // ///////////////////////////////////////////////////////
        // ======================
        setupSchedule(optionView);

        // ////////////////////////////////////////////////////////////////////

        dialog = new AlertDialog.Builder(this).setTitle(getRS(R.string.sms_exporting)).setView(optionView).create();
        dialog.setIcon(R.drawable.email_send_no_48);

        if (SMSExportApplication.getInstance().action == ACTION_SCHEDULE) {
          dialog.setTitle("Schedule " + getRS(R.string.sms_exporting) + " (" + smsFolder + ")");
        } else {
          dialog.setTitle(getRS(R.string.sms_exporting));
        }

        // initialize controls
        cbk_html = (RadioButton) optionView.findViewById(R.id.export_pdf);
        cbk_xml = (RadioButton) optionView.findViewById(R.id.export_xml);
        cbk_csv = (RadioButton) optionView.findViewById(R.id.export_cvs);
        cbk_txt = (RadioButton) optionView.findViewById(R.id.export_txt);
        textReceiverEmail = (EditText) optionView.findViewById(R.id.export_text_email);
        textLocation = (EditText) optionView.findViewById(R.id.export_text_location);
        textFileName = (TextView) optionView.findViewById(R.id.export_text_filename);

        // set data for edittext: email, folder and email files
        this.loadExportFormDefault();

        // Set default for file which will be export
        final String currentDayStr = android.text.format.DateFormat.format("ddMMMyyyy", currentDay).toString();

        // Set default for file

        final String namefile = this.smsFolder + "_sms_" + currentDayStr;

        // init file name for exported file
        textFileName.setText(namefile);

        SMSExportApplication.log(getClass().getSimpleName(), "SET FOR LOCATION=" + namefile);

        // adjust size of buttons
        int btnSize = (ContactFilter.metrics.widthPixels / 2) - 20;
        btnExport.setWidth(btnSize);


        // event for button export and cancel
        btnExport.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {

            // Both defaults are saved before the action check, so exporting and scheduling both
            // remember the receiver and location.
            SaveSetting(MySetting.KEY_DEFAULT_EMAILTO, textReceiverEmail.getText().toString());
            SaveSetting(MySetting.KEY_DEFAULT_LOCATION, textLocation.getText().toString());

            if (SMSExportApplication.getInstance().action == ACTION_EXPORT) {
              showDialog(DIALOG_PROGRESS_1);
              updateWaitMessage(getString(R.string.sdcard_phones_processing));

              // The export runs off the UI thread. The progress dialog above is closed by the
              // empty message sent after exportSMS(). ViewUtils shows its toasts and dialogs on
              // the main thread, so the thread ends with the export.
              new Thread() {
                @Override
                public void run() {
                  // do action
                  exportSMS();
                  // send control for handler to dismiss diaLog
                  handler.sendEmptyMessage(0);

                  // A failed export shows the failure dialog. The success dialog appears only when
                  // the file was written and the mail was sent.
                  if (!resultEX) {
                    export_failed();
                  } else if (resultSentEmail) {
                    export_succ();
                  }
                }
              }.start();
            }
            else {
              schedule();
            }

            // Removing the dialog, rather than dismissing it, makes showDialog() rebuild it next
            // time. That way the layout, title and button text match whichever action is current
            // then.
            removeDialog(DIALOG_EXPORT);
          }
        });

        // Cancelling also removes the dialog, so it is rebuilt with the current action on the next
        // showDialog().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(final DialogInterface dialog) {
            removeDialog(DIALOG_EXPORT);
          }
        });

        break;

    }
    return dialog;
  }

  // /**************************************************************
  // /**************************************************************
  // COMMON FUNCTIONS
  // /**************************************************************
  // /**************************************************************

  /**
   * Export sms list to file
   * 
   * @return
   */
  private String exportSMS() {

    // declare mesage for user
    String message = "";
    // only a mail that this export sends is reported as sent
    resultSentEmail = false;

    // call action to create folder in sdcard to hold data
    final String folder = Misc.createExportFolder(this.textLocation.getText().toString());

    // check result
    if (folder != null) {

      // wanna export HTML, XML or CSV
      final boolean isHTML = this.cbk_html.isChecked();
      final boolean isXML = this.cbk_xml.isChecked();
      final boolean isCSV = this.cbk_csv.isChecked();
      final boolean isTXT = this.cbk_txt.isChecked();

      // check current object in the listview
      List<SMS> smsInboxList = new ArrayList<SMS>();

      // get list for sms inbox

      try {
        smsInboxList = this.getAllSMSSelected();
      } catch (Exception e) {
      }

      // check data and request for export
      if (smsInboxList.size() == 0) {
        ViewUtils.showToast(this.getRS(R.string.no_sms_exported));
        return "";
      }

      // get filename
      String _filename_sms_inbox = this.textFileName.getText().toString().trim();

      // provide name file
      if (_filename_sms_inbox.length() == 0) {
        ViewUtils.showToast(this.getRS(R.string.require_file_name));
        return "";
      }

      // only the ticked contacts go into the file
      final List<Contact> selected = new ArrayList<Contact>();
      for (final Contact contact : this.listItem) {
        if (contact.isSelected()) {
          selected.add(contact);
        }
      }

      // append extend file
      if (isHTML) {
        _filename_sms_inbox = _filename_sms_inbox + ".html";
        resultEX = FileUtilGrouping.exportHTMLSMS(selected, folder, _filename_sms_inbox, smsFolder);

      } else if (isXML) {
        _filename_sms_inbox = _filename_sms_inbox + ".xml";
        resultEX = FileUtilGrouping.exportXMLSMS(selected, folder, _filename_sms_inbox, smsFolder);

      } else if (isCSV) {
        _filename_sms_inbox = _filename_sms_inbox + ".csv";
        resultEX = FileUtilGrouping.exportCSVTXTSMS(selected, folder, _filename_sms_inbox, smsFolder);

      } else if (isTXT) {
        _filename_sms_inbox = _filename_sms_inbox + ".txt";
        resultEX = FileUtilGrouping.exportCSVTXTSMS(selected, folder, _filename_sms_inbox, smsFolder);

      } else {
        ViewUtils.showToast(this.getRS(R.string.choose_file_type));
        return "";
      }

      if (resultEX) { // export data for sms succ
        // store full path of the exported file
        fileName = folder + "/" + _filename_sms_inbox;

        // send mail
        sendMail();

        // report result
        if (resultSentEmail) {
          String temp = getString(R.string.export_succ);
          String recipients = textReceiverEmail.getText().toString().trim();
          message = String.format(temp, recipients);
        } else if (!sendEmail) {
          // While sendEmail is set the account's test is still running: diaHandler then sends the
          // mail, or asks to fix the settings itself.
          askCompanyProfile();
        }

      } else { // export file failed
        message = this.getRS(R.string.export_file_failed);
      }

    } else {
      resultEX = false;
      message = this.getRS(R.string.create_folder_failed);
    }
    return message;
  }

  /**
   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.export_menu_option, menu);
    return true;
  }

  // send the exported file by email
  private void sendMail() {
    final String subject = this.getRS(R.string.email_subject);
    final String bodyContent = this.getRS(R.string.email_content);
    final String recipients = this.textReceiverEmail.getText().toString().trim();

    if (MySetting.isSupportAttachment()) {
      Log.i(this.getClass().getSimpleName(), "Support Attachment: " + Build.VERSION.SDK_INT);
      final GmailAppUtil gmailSender = new GmailAppUtil(this);

      try {
          gmailSender.sendingASingleFile(recipients, subject, bodyContent, new File(fileName));
          resultSentEmail = true;
      } catch (Exception e) {
        e.printStackTrace();
        resultSentEmail = false;
      }
    } else {
      if (testOk) {
        // Cleared so that the next successful test opens the schedule dialog, not another send.
        sendEmail = false;
        Log.i(this.getClass().getSimpleName(), "NO Support Attachment: " + Build.VERSION.SDK_INT);

        // //////////////////////////////////////
        updateWaitMessage(getString(R.string.sending_phones_processing));
        resultSentEmail = Exporter.sendMail("", subject, bodyContent, fileName, recipients);
        // //////////////////////////////////////
      } else {
        sendEmail = true;
        // test connection
        testConnection();
      }

    }

  }

  // load date for exporting email form
  private void loadExportFormDefault() {

    final Properties prop = Misc.readConfiguration();

    // With no stored configuration the fields keep whatever they already contain.
    if (prop != null) {
      // set data for edittext: email, folder and email files
      textReceiverEmail.setText(prop.getProperty(MySetting.KEY_DEFAULT_EMAILTO));
      textLocation.setText(prop.getProperty(MySetting.KEY_DEFAULT_LOCATION));
    }
  }

  private void export_failed() {
    ViewUtils.showOkDialog(this, R.string.export_fail, this.yeslistener);
  }

  private void export_succ() {
    String mess = getString(R.string.export_complete);
    // The format takes two arguments: the location first, then the trimmed recipients.
    mess = String.format(mess, this.textLocation.getText(), this.textReceiverEmail.getText().toString().trim());
    // show successful dialog
    ViewUtils.showOkDialog(this, mess, this.yeslistener);

  }

  /**
   * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
   */
  @Override
  public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
    // menu processing for inbox list
    switch (item.getItemId()) {
    // use back
      case R.id.menu_back:
        finish();
        return true;

      // export all sms to file
      case R.id.export:
        exportAndSendMail();
        return true;

        // schedule
      case R.id.schedule:
        // The schedule dialog opens only after a successful connection test. On success,
        // diaHandler calls showSchedule() because sendEmail is false here.
        testConnection();
        return true;
    }
    return false;
  }

  /**
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The export form may not be built yet; onCreateDialog then loads the same defaults itself.
    if (requestCode == ContactFilter.ENTER_SETTINGS_RC && this.textReceiverEmail != null) {
      loadExportFormDefault();
    }
  }

}
