/*
 * Runs Google's installed-app authorization-code flow for the spreadsheet feeds. The credential is
 * kept in one JSON file under the user's home, and the browser's redirect is caught on a local
 * port. loginAndGetCredential rebuilds the flow on each call, and clearCredentialStore deletes
 * that file, so the next login needs the browser again.
 */
package com.ralravel.tools;

import java.io.File;
import java.util.Collections;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.java6.auth.oauth2.FileCredentialStore;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

/**
 * Installed-app OAuth 2.0 sign-in for the Spreadsheets feeds. The client comes from
 * client_secrets.json on the class path; the credential is stored under the user's home, so only
 * the first login asks for the browser.
 */
public class OAuth2Google {

	private static final String SCOPE = "https://spreadsheets.google.com/feeds";

	private static final JsonFactory JSON_FACTORY = new JacksonFactory();

	private static File credentialFile() {
		return new File(System.getProperty("user.home"),
				".credentials/texttool.json");
	}

	public static Credential loginAndGetCredential() throws Exception {
		GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(
				JSON_FACTORY,
				OAuth2Google.class.getResourceAsStream("/client_secrets.json"));
		GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
				new NetHttpTransport(), JSON_FACTORY, clientSecrets,
				Collections.singleton(SCOPE)).setCredentialStore(
				new FileCredentialStore(credentialFile(), JSON_FACTORY)).build();
		// authorize reuses the credential stored under "user" if it has a refresh token or an
		// access token with more than a minute left. Otherwise it prints the sign-in address,
		// waits for the code and stores the result.
		return new AuthorizationCodeInstalledApp(flow,
				new LocalServerReceiver()).authorize("user");
	}

	public static void clearCredentialStore() {
		// A missing file only makes delete return false, and that result is ignored.
		credentialFile().delete();
	}
}
