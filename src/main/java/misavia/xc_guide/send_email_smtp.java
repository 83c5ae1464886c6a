package misavia.xc_guide;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

class send_email_smtp {
    /**
     * Sends a plain text email through an authenticated STARTTLS SMTP server.
     *
     * @return a description of the result, or of the error that occurred
     */
	public static String send_email(final String username,final String password,final String smtp_host,String email_from,
        String email_to,String email_subject,String email_content, String smtp_port)	    {
            // An empty sender falls back to the login name.
            if (email_from.length() == 0){
                email_from = username;
            }
		// This result text is returned unless an exception below replaces it, so callers must
		// inspect the text rather than catch anything.
		String email_send_result = "email sent to: " + email_to;
		Properties props = new Properties();
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", smtp_host);
		props.put("mail.smtp.port", smtp_port);

		// The authenticator supplies username and password whenever the session logs in to the
		// server.
		Session session = Session.getInstance(props,
			
		 new Authenticator() {
			 @Override
			 protected PasswordAuthentication getPasswordAuthentication() {
				
				 return new PasswordAuthentication(username, password);
			 }
		 });
		try {
		Message message = new MimeMessage(session);
		message.setFrom(new InternetAddress(email_from));
		// addresses may be given as "Name <address>"
		InternetAddress[] recipients = InternetAddress.parse(email_to, true);  // this parses a comma separated email list into an array
		 message.setRecipients(Message.RecipientType.TO, recipients);
		
		message.setSubject(email_subject);
		message.setText(email_content);
				// Kept separate so that failures in sending are reported apart from failures in
				// building the message or parsing addresses.
				try {
			Transport.send(message);
				}
				catch  (MessagingException e) {
				   email_send_result = "send_email_smtp Transport.send Exception: "+e.getMessage();
				}
				
		} catch (MessagingException e) {
            email_send_result = "send_email_smtp MessagingException: "+e.getMessage();
		} catch (Exception e) {
		   email_send_result = "send_email_smtp Exception: "+e.getMessage();
		}

		return(email_send_result);
	}
}
