package com.braderix.smsexport.v2.bundle.email;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail over SMTP from a Gmail account. The server is Gmail's unless the system properties
 * mail.smtp.host and mail.smtp.port name another.
 */
public class GMailSender {
	private final String user;
	private final String password;

	/**
	 * @param user the full sender address
	 */
	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	private Session createSession() {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		return Session.getInstance(props);
	}

	/**
	 * Logs in on a thread of its own, then sends the handler what == 0 when the login worked and
	 * 1 when it did not.
	 */
	public void testConnection(Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				int what = 0;
				try {
					Transport transport = createSession().getTransport("smtp");
					transport.connect(user, password);
					transport.close();
				} catch (Exception e) {
					what = 1;
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/**
	 * Sends one message to the comma-separated recipients, with the file attached when a path is
	 * given.
	 */
	public void sendMail(String subject, String body, String sender, String recipients, String attachedFile) throws Exception {
		Session session = createSession();
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);

		Multipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		multipart.addBodyPart(text);
		if (attachedFile != null && attachedFile.length() > 0) {
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile(new File(attachedFile));
			multipart.addBodyPart(file);
		}
		message.setContent(multipart);
		Transport.send(message, user, password);
	}
}
